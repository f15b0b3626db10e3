// Stand-in for Google Mobile Ads SDK 19.x: the global settings of every ad request.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
    public static final String MAX_AD_CONTENT_RATING_G = "G";
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    private final String max_ad_content_rating;
    private final int tag_for_child_directed_treatment;
    private final List<String> test_device_ids;

    private RequestConfiguration(Builder builder) {
        max_ad_content_rating = builder.max_ad_content_rating;
        tag_for_child_directed_treatment = builder.tag_for_child_directed_treatment;
        test_device_ids = builder.test_device_ids;
    }

    public String getMaxAdContentRating() {
        return max_ad_content_rating;
    }

    public int getTagForChildDirectedTreatment() {
        return tag_for_child_directed_treatment;
    }

    public List<String> getTestDeviceIds() {
        return new ArrayList<>(test_device_ids);
    }

    public Builder toBuilder() {
        return new Builder()
                .setMaxAdContentRating(max_ad_content_rating)
                .setTagForChildDirectedTreatment(tag_for_child_directed_treatment)
                .setTestDeviceIds(test_device_ids);
    }

    public static class Builder {
        private String max_ad_content_rating = "";
        private int tag_for_child_directed_treatment = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        private List<String> test_device_ids = new ArrayList<>();

        public Builder setMaxAdContentRating(String rating) {
            max_ad_content_rating = rating;
            return this;
        }

        public Builder setTagForChildDirectedTreatment(int tag) {
            tag_for_child_directed_treatment = tag;
            return this;
        }

        /** null clears the list. */
        public Builder setTestDeviceIds(List<String> ids) {
            test_device_ids = ids == null ? new ArrayList<String>() : new ArrayList<>(ids);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
