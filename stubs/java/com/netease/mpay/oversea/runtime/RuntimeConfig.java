package com.netease.mpay.oversea.runtime;

import android.os.Bundle;

/**
 * Stand-in for the account SDK's runtime state (not rebuilt): its launch config and its session,
 * which is ready from the start and kept in a saved state.
 */
public class RuntimeConfig {

    private static final Config CONFIG = new Config();
    private static final Session SESSION = new Session();

    public static Config config() {
        return CONFIG;
    }

    public static Session session() {
        return SESSION;
    }

    public static class Config {
        public String pluginTag = "mpay_oversea";
        /** 3 leaves the caller's orientation alone. */
        public int orientation = 3;

        public int getOrientation() {
            return orientation;
        }
    }

    public static class Session {
        public boolean ready = true;

        public boolean isReady() {
            return ready;
        }

        public boolean isValid() {
            return ready;
        }

        public void save(Bundle outState) {
            outState.putBoolean("mpay_session_ready", ready);
        }

        public void restore(Bundle savedInstanceState) {
            ready = savedInstanceState.getBoolean("mpay_session_ready", ready);
        }
    }

    public interface LoadCallback {

        void onFailure(int errorCode, String message);
    }
}
