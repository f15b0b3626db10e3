package plugin.cydenia.lib_ads.unityads;

public final class R {
    private R() {
    }
}
