// Stand-in for the Vungle SDK 6.5: init settings and their builder.
package com.vungle.warren;

public class VungleSettings {
    final boolean android_id_opt_out;

    VungleSettings(boolean android_id_opt_out) {
        this.android_id_opt_out = android_id_opt_out;
    }

    public static class Builder {
        private boolean android_id_opt_out = false;

        public Builder setAndroidIdOptOut(boolean opt_out) {
            android_id_opt_out = opt_out;
            return this;
        }

        public VungleSettings build() {
            return new VungleSettings(android_id_opt_out);
        }
    }
}
