// Stand-in for the channel SDK (not rebuilt): the channel config, read from assets/channel_config.json.
package com.shjuhe.sdk.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class Configurationer {
    private static Configurationer channelConf;
    private final JSONObject conf;

    private Configurationer(JSONObject conf) {
        this.conf = conf;
    }

    public static void load(Context context) throws IOException, JSONException {
        try (InputStream in = context.getAssets().open("channel_config.json")) {
            channelConf = new Configurationer(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        }
    }

    public static Configurationer getChannelConf() {
        return channelConf;
    }

    public Object getValue(String key) throws JSONException {
        return conf.get(key);
    }
}
