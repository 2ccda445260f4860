package com.fr.decision.webservice.v10.backup;

import com.fr.json.JSONObject;

/**
 * One file of the update server's build list: its name, size in bytes, MD5 digest (hex) and the
 * address it is downloaded from.
 */
public class DownloadItem {

    private final String name;

    private final long size;

    private final String md5;

    private final String url;

    /**
     * Missing keys do not throw. Each field takes the opt call's default, so an item may come with
     * an empty name or digest and a size of 0.
     */
    public DownloadItem(JSONObject jo) {
        this.name = jo.optString("name");
        this.size = jo.optLong("size");
        this.md5 = jo.optString("md5");
        this.url = jo.optString("url");
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }
}
