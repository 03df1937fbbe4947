/*
 * Latest-version data from the server. It is Serializable so UpdateService can put it in an Intent
 * extra for NewVersionUI, and versioncode is compared with the installed versionCode.
 */
package com.torrito.wsapp.lyhht.service;

import java.io.Serializable;

/**
 * 服务器上的最新版本
 */
public class Version implements Serializable {

    public int versioncode;
    public String versionname;
    public String descript;
    public String downloadurl;

    public String getDownloadurl() {
        return downloadurl;
    }
}
