// Stand-in for the AdColony SDK: a zone; getZone hands out only configured, valid ones.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zone_id;

    AdColonyZone(String zone_id) {
        this.zone_id = zone_id;
    }

    public boolean isValid() {
        return !zone_id.isEmpty();
    }
}
