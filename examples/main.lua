-- Example game code: uses cydeniaLib and the five plug-ins, and prints what they give back.
local installed = cydeniaLib.check_packages({ "com.cydenia.tailorkids", "com.example.none" })
print("installed: com.cydenia.tailorkids", installed["com.cydenia.tailorkids"], "com.example.none", installed["com.example.none"])

local function show_event(event)
    print(event.name, event.provider, event.type, event.status, event.info or "")
end

-- AdMob
Runtime:addEventListener("AdmobEvent", show_event)
local admob = require("plugin.cydenia.lib_ads.admob")
print("admob.init", admob.init("admob-app", true, false))
print("admob.load_interstitial", admob.load_interstitial("admob-interstitial"))
print("admob.load_banner", admob.load_banner("admob-banner", false, false, false, "bottom", "portrait", "BANNER"))
print("admob.load_video", admob.load_video(""))

-- AdColony
Runtime:addEventListener("AdColonyEvent", show_event)
local adcolony = require("plugin.cydenia.lib_ads.adcolony")
print("adcolony.init", adcolony.init("adcolony-app", { "zone-video" }, true, false))
print("adcolony.load_video", adcolony.load_video("zone-video"))

-- Unity Ads
Runtime:addEventListener("UnityAdsEvent", show_event)
local unityads = require("plugin.cydenia.lib_ads.unityads")
print("unityads.init", unityads.init("unity-game", true))
print("unityads.load_skippable_video", unityads.load_skippable_video("video"))

-- Vungle
Runtime:addEventListener("VungleEvent", show_event)
local vungle = require("plugin.cydenia.lib_ads.vungle")
print("vungle.init", vungle.init("vungle-app"))

-- Shows each ad once its load event comes.
Runtime:addEventListener("AdmobEvent", function(event)
    if event.type == "interstitial" and event.status == "loaded" then
        admob.is_interstitial_loaded(function(loaded) print("admob interstitial loaded:", loaded) end)
        print("admob.show_interstitial", admob.show_interstitial())
    end
end)
Runtime:addEventListener("AdColonyEvent", function(event)
    if event.status == "loaded" then print("adcolony.show_video", adcolony.show_video()) end
end)
Runtime:addEventListener("UnityAdsEvent", function(event)
    if event.status == "loaded" then print("unityads.show_skippable_video", unityads.show_skippable_video("video")) end
end)
-- Vungle answers "not initialized" until its init has run; the load is tried once more after that.
local vungle_retried = false
Runtime:addEventListener("VungleEvent", function(event)
    if event.status == "noads" and not vungle_retried then
        vungle_retried = true
        print("vungle.load_video", vungle.load_video("vungle-video"))
    elseif event.status == "loaded" then
        print("vungle.show_video", vungle.show_video("vungle-video"))
    end
end)
print("vungle.load_video", vungle.load_video("vungle-video"))

-- Local notifications
local notifications = require("plugin.cydenia.notifications_v2")
print("notifications.schedule_notification", notifications.schedule_notification({ title = "Tailor", text = "Your dress is ready", delay = 60, group = "shop" }))
print("notifications.schedule_notification", notifications.schedule_notification({ title = "Tailor", text = "Come back to play", delay = 120, tag = "daily" }))
print("notifications.get_notifications_data", notifications.get_notifications_data({ direction = "desc" }))
