/*
 * Keeps runtime settings in global preferences and serves them through in-memory caches:
 * per-module JSON configs stored by environment and version, the current environment of each
 * module, TCP server address lists, a remembered optimal address per network, and a few on/off
 * flags. Versioned configs go in through setVersionConfig, which stores the text and moves the
 * version to the front of a comma list. getConfig parses the newest readable version for the
 * module's current environment and caches it, dropping versions that fail to parse. The typed
 * getters read one key from those configs and fall back to a Constants value on any failure, often
 * chosen by network class or by Wi-Fi versus mobile. setCurrentEnv, updateConfig and
 * clearConfigCache reset the caches, which otherwise keep serving what they loaded.
 */
package com.tencent.teg.util;

import android.os.Build;

import com.tencent.teg.device.DeviceInfo;
import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.preference.IPreference;
import com.tencent.teg.preference.PreferenceFactory;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An enum with one constant gives a single shared instance, so every caller sees the same instance
 * caches below; the static flags and the static version methods are shared as well and need no
 * instance.
 */
public enum ConstantUtil {
    INSTANTCE;

    /**
     * Static copies of the stored on/off flags. Null or empty means not loaded yet, so the
     * matching is... method reads storage once. The set... methods write storage first and then
     * this copy.
     */
    private static String logDefaultOpen = null;
    private static String logReportOpen = null;
    private static String serviceOpen = null;
    private static String httpCacheOpen = null;
    /**
     * Maps a config name to the parsed JSON of the newest usable version in that config's current
     * environment. getConfig fills it; clearConfigCache and setCurrentEnv empty it.
     */
    private Map<String, JSONObject> jsonConfigCache = new ConcurrentHashMap<String, JSONObject>();
    /**
     * Maps a config name to the environment read from "teg_current_env" + name; setCurrentEnv
     * clears the whole map.
     */
    private Map<String, String> currentEnvCache = new ConcurrentHashMap<String, String>();
    /**
     * Maps a preference key to the list built by loadInetAddresses. The list is shuffled in place
     * on every lookup and is the same object that callers receive.
     */
    private Map<String, List<InetSocketAddress>> inetAddressListCache = new ConcurrentHashMap<String, List<InetSocketAddress>>();
    /**
     * Maps a preference key to the optimal address loaded by getCachedAddress. An entry stays
     * until it is evicted or the map is cleared, even after its stored timestamp ages past the
     * timeout.
     */
    private Map<String, InetSocketAddress> optimalAddressCache = new ConcurrentHashMap<String, InetSocketAddress>();
    /**
     * Report JSON built by getReportConfigInfo; the empty string means it must be rebuilt on the
     * next call.
     */
    private String reportConfigInfo = "";

    /**
     * Moves version to the front of the comma list stored under "teg_" + name + env and removes
     * any earlier copy, so each version appears once. For a stored "5,3,2" and version "3", the
     * first replace gives "5,2", the second finds no trailing "3", and "3,5,2" is written. Returns
     * 0, or -1 when the read or write throws.
     */
    private static int prependVersion(final String name, final String env, final String version) {
        int result = 0;
        try {
            String versionInfoString = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                    "teg_" + name + env);
            // A missing list starts empty, so the first version 7 is stored as "7," with a
            // trailing comma; split(",")[0] still yields "7".
            if (StringUtils.isEmpty(versionInfoString)) {
                versionInfoString = "";
            }
            // Only the whole entry is removed (version as literal text, after a comma or at the
            // start), so "2" leaves "12" alone. The "v," form is removed first so that no stray
            // comma is left behind.
            versionInfoString = versionInfoString.replaceAll("(?<![^,])" + Pattern.quote(version) + ",", "");
            // Catches a last entry that has no comma after it. For "5,3" and version "3" this
            // gives "5,", and "3,5," is written.
            versionInfoString = versionInfoString.replaceAll("(?<![^,])" + Pattern.quote(version) + "$", "");
            AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(
                    "teg_" + name + env, version + "," + versionInfoString);
        } catch (Exception e) {
            ErrorLogger.error("put the env&name's version info error!", e);
            result = -1;
        }
        return result;
    }

    /**
     * 保存一个版本的数据
     *
     * @param name    模块的名字
     * @param env     环境的
     * @param version 版本号
     * @param config  版本配置
     */
    public static int setVersionConfig(final String name, final String env,
                                       final String version, final String config) {
        // Returns -1 when any argument is empty or the config write throws; otherwise it returns
        // what prependVersion returns, 0 on success. The text key is "teg_" + env + name + version
        // while the list key is "teg_" + name + env, so keep the two orders as they are.
        int iRet = -1;
        // This is the class lock that getConfig, getVersionInfo and getVersionedConfig also hold,
        // so the load in getConfig never runs between the text write and the list update.
        synchronized (ConstantUtil.class) {
            try {
                if (StringUtils.isEmpty(name)
                    || StringUtils.isEmpty(env)
                    || StringUtils.isEmpty(version)
                    || StringUtils.isEmpty(config)) {
                    return iRet;
                }
                AndroidUtil.getPreferenceManager(AndroidUtil.context)
                           .putGlobal("teg_" + env + name + version,
                                   config);
            } catch (Exception e) {
                ErrorLogger.error("put env,name and version config error!", e);
                return iRet;
            }
            // A version reaches the list only after its text write succeeded. jsonConfigCache is
            // left alone, so getConfig keeps returning the old object until clearConfigCache(name)
            // or setCurrentEnv runs.
            iRet = prependVersion(name, env, version);
        }
        return iRet;
    }

    /**
     * Returns the address list for preference key address: the stored comma-separated hosts
     * crossed with every port or, when nothing is stored or the read fails, the built-in defaults.
     * The result is cached by key alone, so the ports of later calls are ignored until
     * inetAddressListCache is cleared.
     */
    private List<InetSocketAddress> loadInetAddresses(final String address, final List<Integer> port, String[][] defaultAddresses) {
        // Each default row is {host, port text}. The defaults are parsed on every call, even when
        // the cached list is returned, and a non-numeric default port throws NumberFormatException
        // out of this method.
        List<InetSocketAddress> defaultInetAddressList = new ArrayList<InetSocketAddress>();
        for (String[] inetAddresses : defaultAddresses) {
            defaultInetAddressList.add(new InetSocketAddress(inetAddresses[0], Integer.parseInt(inetAddresses[1])));
        }
        if (!inetAddressListCache.containsKey(address)) {
            List<InetSocketAddress> inetAddressList = null;
            try {
                String addresses = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                        address);
                if (!StringUtils.isEmpty(addresses)) {
                    inetAddressList = new ArrayList<InetSocketAddress>();
                    final List<String> hosts = Arrays.asList(addresses.split(","));
                    // Ports form the outer loop: hosts "a,b" with ports [80, 443] give a:80, b:80,
                    // a:443, b:443 before shuffling.
                    for (int i : port) {
                        for (String inetAddress : hosts) {
                            // This InetSocketAddress constructor tries to resolve the host name,
                            // so building the list may do DNS lookups; a host that fails to
                            // resolve still yields an unresolved entry.
                            inetAddressList.add(new InetSocketAddress(inetAddress, i));
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.error("get cached %s InetSocketAddress error!", address, e);
            }
            // A failed read leaves inetAddressList null, so the defaults are cached under this
            // key. The stored hosts are not tried again until the cache is cleared.
            if (inetAddressList != null) {
                inetAddressListCache.put(address, inetAddressList);
            } else {
                inetAddressListCache.put(address, defaultInetAddressList);
            }
        }
        // Shuffling the cached list in place gives each call a new order, so a caller that takes
        // get(0) lands on a random entry.
        Collections.shuffle(inetAddressListCache.get(address));
        return inetAddressListCache.get(address);
    }

    /**
     * Writes the flag as decimal text and then updates the static copy. If putGlobal throws, the
     * copy keeps its old value and the exception reaches the caller. Only "1" later reads as on.
     */
    public static void setLogDefaultOpen(int field) throws Exception {
        AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(
                "teg_log_default_open", "" + field);
        logDefaultOpen = "" + field;
    }

    /**
     * Appends one "config.env":version, pair for the report. It uses the first, newest entry of
     * the version list, or 0 when no list is stored. With env "test" and list "7,6" for tcp, it
     * appends "tcp.test":7, with the version unquoted.
     */
    private void appendConfigItem(final StringBuilder reportBuilder, final String configType) {
        String env = getCurrentEnv(configType);
        String versionInfo = getVersionInfo(configType, env);
        String strVersion = "0";
        if (!StringUtils.isEmpty(versionInfo)) {
            strVersion = versionInfo.split(",")[0];
        }
        reportBuilder.append("\"").append(configType).append(".").append(env).append("\":").append(strVersion).append(",");
    }

    /**
     * Starts as true and turns false for any loaded value other than "1". If the load or the
     * comparison throws, the true stands. It reads through PreferenceFactory.getValue under the
     * key that setLogDefaultOpen writes.
     */
    public static boolean isLogDefaultOpen() {
        boolean bRet = true;
        try {
            // Once a non-empty value is held, storage is not read again; after that, only
            // setLogDefaultOpen changes the result.
            if (StringUtils.isEmpty(logDefaultOpen)) {
                logDefaultOpen = PreferenceFactory.getInstance(AndroidUtil.context).getValue("teg_log_default_open");
            }
            if (!logDefaultOpen.equals("1"))
                bRet = false;
        } catch (Exception e) {
        }

        return bRet;
    }

    /**
     * Overwrites the whole version list. It takes no lock itself; its one caller,
     * resetAndLoadConfig, runs inside getConfig's synchronized block. Returns 0, or -1 on a write
     * error, which that caller discards.
     */
    private static int saveVersionInfo(final String name, final String env, final String versionInfo) {
        int result = 0;
        try {
            AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(
                    "teg_" + name + env, versionInfo);
        } catch (Exception e) {
            ErrorLogger.error("put the env&name's version info error!", e);
            result = -1;
        }
        return result;
    }

    /**
     * Reads the version list for name and env, newest first. Returns "" when the read throws and
     * otherwise whatever storage holds, so callers test the result with isEmpty.
     */
    private static String getVersionInfo(final String name, final String env) {
        String string = "";
        synchronized (ConstantUtil.class) {
            try {
                string = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                        "teg_" + name + env);
            } catch (Exception e) {
                ErrorLogger.error("get env,name and version config error!", e);
            }
        }
        return string;
    }

    /**
     * Drops preVersion from the list with the same whole-entry patterns as prependVersion, then
     * calls getConfig again, which tries the next version. For "5,4" with an unparsable 5, the
     * list becomes "4" and version 4 is loaded. Once the list is empty, getConfig caches an empty
     * JSONObject and every getter falls back to its constant. The nested getConfig re-enters the
     * class lock it already holds, which Java monitors allow.
     */
    private JSONObject resetAndLoadConfig(final String name, final String env, final String versionInfo, final String preVersion) {
        saveVersionInfo(name, env, versionInfo.replaceAll("(?<![^,])" + Pattern.quote(preVersion) + ",", "")
                .replaceAll("(?<![^,])" + Pattern.quote(preVersion) + "$", ""));
        return getConfig(name);
    }

    public static void setLogReportOpen(int field) throws Exception {
        AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(
                "teg_log_report_open", "" + field);
        logReportOpen = "" + field;
    }

    /**
     * Same rule as isLogDefaultOpen (true on failure, false for anything but "1"), but it loads
     * through the preference manager's getGlobal.
     */
    public static boolean isLogReportOpen() {
        boolean bRet = true;
        try {
            if (StringUtils.isEmpty(logReportOpen))
                logReportOpen = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                        "teg_log_report_open");
            if (!logReportOpen.equals("1"))
                bRet = false;
        } catch (Exception e) {
        }
        return bRet;
    }

    /**
     * Reads the config text for one version and returns "" when the read throws. The key puts env
     * before name, the reverse of the version list key.
     */
    private static String getVersionedConfig(final String name, final String env, final String version) {
        String string = "";
        synchronized (ConstantUtil.class) {
            try {
                string = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                        "teg_" + env + name + version);
            } catch (Exception e) {
                ErrorLogger.error("get env,name and version config error!", e);
            }
        }
        return string;
    }

    /**
     * Returns the parsed config for name in its current environment: the cached object if there is
     * one, otherwise the text of the first listed version, parsed and cached. A version whose text
     * is missing or is not a JSON object is removed from the list and the lookup repeats. With no
     * list, an empty JSONObject is cached. The returned object is shared through the cache, so
     * callers must not change it.
     */
    private JSONObject getConfig(final String name) {
        JSONObject jsonObject = null;
        while (jsonConfigCache.containsKey(name)) {
            try {
                return jsonConfigCache.get(name);
            } catch (Exception e) {
                jsonConfigCache.remove(name);
            }
        }
        // Loading holds the class lock, so it does not interleave with setVersionConfig writing a
        // config text and its list entry.
        synchronized (ConstantUtil.class) {
            final String env = getCurrentEnv(name), versionInfo = getVersionInfo(
                    name, env);
            if (!StringUtils.isEmpty(versionInfo)) {
                // The first entry is the most recently stored version still in the list, because
                // prependVersion puts each new version at the front.
                final String preVersion = versionInfo.split(",")[0];
                final String actualConfig = getVersionedConfig(name, env, preVersion);
                if (!StringUtils.isEmpty(actualConfig)) {
                    try {
                        jsonObject = new JSONObject(actualConfig);
                        jsonConfigCache.put(name, jsonObject);
                    } catch (JSONException localJSONException) {
                        ErrorLogger.error("new jsonobject error!", localJSONException);
                        return this.resetAndLoadConfig(name, env, versionInfo, preVersion);
                    }
                } else {
                    return this.resetAndLoadConfig(name, env, versionInfo, preVersion);
                }
            } else {
                // With no version list, caching an empty object stops repeated storage reads.
                // getInt on it throws JSONException, which the getters turn into their defaults.
                jsonObject = new JSONObject();
                jsonConfigCache.put(name, jsonObject);
            }
        }
        return jsonObject;
    }

    public static void setServiceOpen(int field) throws Exception {
        AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(
                "teg_service_open", "" + field);
        serviceOpen = "" + field;
    }

    /**
     * Unlike the log flags, a failed load or comparison returns Constants.HTTP_CACHE_OPEN rather
     * than true. A loaded value gives true only for "1".
     */
    public static boolean isHttpCacheOpen() {
        boolean bRet = Constants.HTTP_CACHE_OPEN;
        try {
            if (StringUtils.isEmpty(httpCacheOpen)) {
                httpCacheOpen = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                        "teg_http_cache_open");
            }
            if (httpCacheOpen.equals("1")) {
                bRet = true;
            } else {
                bRet = false;
            }
        } catch (Exception e) {
        }
        return bRet;
    }

    /**
     * Reads a stored value of the form host,port,millis, as saveOptimalAddress writes it. An entry
     * younger than getOptimalTimeout() milliseconds is kept in optimalAddressCache and returned.
     * An older or empty entry yields null and is not cached, so storage is read again next time.
     * With a timeout of 600000, an address saved 300000 ms ago is used and one saved 900000 ms ago
     * is not.
     */
    private InetSocketAddress getCachedAddress(String addressType) throws Exception {
        if (!optimalAddressCache.containsKey(addressType)) {
            String cachedAddress = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                    addressType);
            if (!StringUtils.isEmpty(cachedAddress)) {
                String[] addressInfo = cachedAddress.split(",");
                // Text with fewer than three fields or with non-numeric parts throws here, and the
                // exception goes to getOptimalAddress.
                if ((System.currentTimeMillis() - Long.parseLong(addressInfo[2])) < getOptimalTimeout()) {
                    optimalAddressCache.put(addressType, new InetSocketAddress(addressInfo[0], Integer.parseInt(addressInfo[1])));
                }
            }
        }
        return optimalAddressCache.get(addressType);
    }

    public static void setHttpCacheOpen(int bResult) throws Exception {
        AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(
                "teg_http_cache_open", bResult + "");
        httpCacheOpen = bResult + "";
    }

    /**
     * 3G, 4G and WiFi get the fast value, every other network class the slow one.
     */
    public static int getTcpNetworkDefault() {
        // The class is read on every call, so the result follows the current network without any
        // cache reset.
        switch (NetworkUtils.getNetworkClass(AndroidUtil.context)) {
            case -1:/* UNKNOWN */
                return Constants.NETWORK_DEFAULT_SLOW;
            case 1:
                return Constants.NETWORK_DEFAULT_SLOW;
            case 2:
                return Constants.NETWORK_DEFAULT_SLOW;
            case 3:/* 2G */
                return Constants.NETWORK_DEFAULT_SLOW;
            case 4:/* 3G */
                return Constants.NETWORK_DEFAULT_FAST;
            case 5:/* 4G */
                return Constants.NETWORK_DEFAULT_FAST;
            case 10:/* WIFI */
                return Constants.NETWORK_DEFAULT_FAST;
            default:
                return Constants.NETWORK_DEFAULT_SLOW;
        }
    }

    /**
     * 3G, 4G and WiFi get the fast value, every other network class the slow one.
     */
    public static int getTcpNetworkFallback() {
        switch (NetworkUtils.getNetworkClass(AndroidUtil.context)) {
            case -1:/* UNKNOWN */
                return Constants.NETWORK_FALLBACK_SLOW;
            case 1:
                return Constants.NETWORK_FALLBACK_SLOW;
            case 2:
                return Constants.NETWORK_FALLBACK_SLOW;
            case 3:/* 2G */
                return Constants.NETWORK_FALLBACK_SLOW;
            case 4:/* 3G */
                return Constants.NETWORK_FALLBACK_FAST;
            case 5:/* 4G */
                return Constants.NETWORK_FALLBACK_FAST;
            case 10:/* WIFI */
                return Constants.NETWORK_FALLBACK_FAST;
            default:
                return Constants.NETWORK_FALLBACK_SLOW;
        }
    }

    /**
     * The config value is compared directly with a millisecond age, with no scaling, unlike the
     * heartbeat and timeouts below, which multiply by 1000. A missing config or key gives
     * Constants.TCP_OPTIMAL_IP_TIMEOUT.
     */
    private int getOptimalTimeout() {
        try {
            return getConfig("tcp").getInt("tcp_default_optip_timeout");
        } catch (Exception e) {
            return Constants.TCP_OPTIMAL_IP_TIMEOUT;
        }
    }

    /**
     * Blanks the stored optimal address for the current Wi-Fi id and for the current operator plus
     * network class, then empties the memory cache, so getOptimalAddress returns null on this
     * network until a new address is saved. Entries stored for other Wi-Fi ids or operators stay
     * in storage.
     */
    private void clearOptimalAddress() {
        try {
            StringBuilder sb = new StringBuilder(32);
            sb.append("teg_").append(NetworkUtils.getWifiId(AndroidUtil.context));
            AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(sb.toString(), "");
            sb = new StringBuilder(32);
            // The mobile key has no "teg_" prefix; it is the operator followed by the network
            // class, so operator 2 with class 4 gives "24".
            sb.append(NetworkUtils.getOperator(AndroidUtil.context)).append(NetworkUtils.getNetworkClass(AndroidUtil.context));
            AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(sb.toString(), "");
            optimalAddressCache.clear();
        } catch (Throwable t) {
            ErrorLogger.log(t, "clear optimal inetsocketaddress error");
        }
    }

    /**
     * Returns the environment name for a config, read once from "teg_current_env" + configName and
     * then served from currentEnvCache. If the read throws, or storage returns null
     * (ConcurrentHashMap rejects null values, so put throws), Constants.DEFAULT_ENV is returned
     * and nothing is cached, so the next call reads storage again.
     */
    public final String getCurrentEnv(String configName) {
        String bRet = "";
        try {
            if (currentEnvCache.containsKey(configName)) {
                // If reading the cached entry throws, the entry is dropped and the lookup starts
                // over from storage.
                try {
                    return currentEnvCache.get(configName);
                } catch (Exception e) {
                    currentEnvCache.remove(configName);
                    return getCurrentEnv(configName);
                }
            } else {
                currentEnvCache.put(configName, AndroidUtil.getPreferenceManager(
                        AndroidUtil.context).getGlobal("teg_current_env" + configName));
                bRet = currentEnvCache.get(configName);
            }
        } catch (Exception e) {
            bRet = Constants.DEFAULT_ENV;
        }

        return bRet;
    }

    /**
     * Stores the non-empty cm, uc, tc, cap, domain and port strings from jObj under subConfig plus
     * that suffix; absent or empty fields keep their stored values. The readers (getTcpAddresses,
     * getDownPicUrl, getUpPicUrl) use "teg_" + env + config name as the prefix. So subConfig
     * "teg_testtcp" with {"cm":"h1,h2"} stores "h1,h2" under "teg_testtcpcm", which
     * loadInetAddresses reads while the tcp environment is "test".
     */
    public final void updateConfig(String subConfig, JSONObject jObj) throws Exception {
        if (jObj.has("cm")) {
            String cm = jObj.getString("cm");
            if (!StringUtils.isEmpty(cm)) {
                IPreference preferenceManager = AndroidUtil.getPreferenceManager(AndroidUtil.context);
                String name = subConfig + "cm";
                preferenceManager.putGlobal(name, cm);
            }
        }
        if (jObj.has("uc")) {
            String uc = jObj.getString("uc");
            if (!StringUtils.isEmpty(uc)) {
                IPreference preferenceManager = AndroidUtil.getPreferenceManager(AndroidUtil.context);
                String name = subConfig + "uc";
                preferenceManager.putGlobal(name, uc);
            }
        }
        if (jObj.has("tc")) {
            String tc = jObj.getString("tc");
            if (!StringUtils.isEmpty(tc)) {
                IPreference preferenceManager = AndroidUtil.getPreferenceManager(AndroidUtil.context);
                String name = subConfig + "tc";
                preferenceManager.putGlobal(name, tc);
            }
        }
        if (jObj.has("cap")) {
            String cap = jObj.getString("cap");
            if (!StringUtils.isEmpty(cap)) {
                IPreference preferenceManager = AndroidUtil.getPreferenceManager(AndroidUtil.context);
                String name = subConfig + "cap";
                preferenceManager.putGlobal(name, cap);
            }
        }
        if (jObj.has("domain")) {
            String domain = jObj.getString("domain");
            if (!StringUtils.isEmpty(domain)) {
                AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(
                        subConfig + "domain", domain);
            }
        }
        // The address lists are cleared after the host lists are written, so the next
        // getTcpAddresses rebuilds from the new values. The stored optimal addresses for the
        // current network are blanked too. This runs even when jObj has none of the fields.
        inetAddressListCache.clear();
        clearOptimalAddress();
        // Without a port field the method returns here, after the clearing above.
        if (!jObj.has("port"))
            return;
        String port = jObj.getString("port");
        if (!StringUtils.isEmpty(port)) {
            AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(
                    subConfig + "port", port);
        }

    }

    /**
     * Stores host,port,current millis under the key for the current network: "teg_" + Wi-Fi id on
     * Wi-Fi, operator plus class on mobile. If both checks pass, both keys are written, but only
     * the last key built is evicted from memory. On neither network nothing is written and the
     * empty key is removed. getHostName can do a reverse lookup when the address was built from an
     * IP literal.
     */
    public final void saveOptimalAddress(InetSocketAddress inetSocketAddress) throws Exception {
        String key = "";
        if (NetworkUtils.isWifi(AndroidUtil.context)) {
            StringBuilder sb = new StringBuilder(32);
            sb.append("teg_").append(NetworkUtils.getWifiId(AndroidUtil.context));
            key = sb.toString();
            sb = new StringBuilder(64);
            sb.append(inetSocketAddress.getHostName()).append(",").append(
                    inetSocketAddress.getPort()).append(",").append(System.currentTimeMillis());
            AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(key, sb.toString());
        }
        if (NetworkUtils.isMobile(AndroidUtil.context)) {
            StringBuilder sb = new StringBuilder(32);
            sb.append(NetworkUtils.getOperator(AndroidUtil.context)).append(NetworkUtils.getNetworkClass(AndroidUtil.context));
            key = sb.toString();
            sb = new StringBuilder(64);
            sb.append(inetSocketAddress.getHostName()).append(",").append(
                    inetSocketAddress.getPort()).append(",").append(System.currentTimeMillis());
            AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(key, sb.toString());
        }
        // Evicting the key makes the next getOptimalAddress reload the entry with its new
        // timestamp instead of returning the older cached address.
        optimalAddressCache.remove(key);
    }

    /**
     * Switches the environment for name when value differs from the current one, and reports
     * whether tcp was affected. Cached configs, environments, the report string and addresses all
     * depend on the environment, so every entry is dropped, not only the ones for name. Returns
     * true only for "tcp" or "all", which also blank the stored optimal addresses; an empty name
     * or an unchanged value does nothing and returns false.
     */
    public final boolean setCurrentEnv(String name, String value)
            throws Exception {
        boolean isTcp = false;
        if (!StringUtils.isEmpty(name) && !value.equals(getCurrentEnv(name))) {
            AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(
                    "teg_current_env" + name, value);
            currentEnvCache.remove(name);

            currentEnvCache.clear();
            reportConfigInfo = "";
            jsonConfigCache.clear();
            inetAddressListCache.clear();
            optimalAddressCache.clear();
            if (("tcp".equals(name)) || ("all".equals(name))) {
                clearOptimalAddress();
                isTcp = true;
            }
        }
        return isTcp;
    }

    /**
     * Drops the parsed config for name, so the next getter reparses the newest stored version, as
     * needed after setVersionConfig. The report string is reset because it lists versions.
     * Environment and address caches are kept.
     */
    public final void clearConfigCache(final String name) {
        jsonConfigCache.remove(name);
        reportConfigInfo = "";
    }

    /**
     * When the given address differs from the current optimal one in host name or port, stores it
     * with the current time under both the Wi-Fi key and the mobile key, whatever network is
     * active, clears the memory cache and returns true. An equal address leaves storage unchanged
     * and returns false, as does any error, which is logged.
     */
    public final boolean updateOptimalAddress(final InetSocketAddress inetSocketAddress) throws Exception {
        boolean result = false;
        try {
            final InetSocketAddress optimalAddress = getOptimalAddress();
            if (!optimalAddress.getHostName().equals(inetSocketAddress.getHostName()) || optimalAddress.getPort() != inetSocketAddress.getPort()) {
                String key;
                StringBuilder sb = new StringBuilder(32);
                sb.append("teg_").append(NetworkUtils.getWifiId(AndroidUtil.context));
                key = sb.toString();
                sb = new StringBuilder(64);
                sb.append(inetSocketAddress.getHostName()).append(",").append(inetSocketAddress.getPort()).append(",").
                        append(System.currentTimeMillis());
                AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(key, sb.toString());
                sb = new StringBuilder(32);
                sb.append(NetworkUtils.getOperator(AndroidUtil.context)).append(NetworkUtils.getNetworkClass(AndroidUtil.context));
                key = sb.toString();
                sb = new StringBuilder(64);
                sb.append(inetSocketAddress.getHostName()).append(",").append(inetSocketAddress.getPort())
                        .append(",").append(System.currentTimeMillis());
                AndroidUtil.getPreferenceManager(AndroidUtil.context).putGlobal(key, sb.toString());
                this.optimalAddressCache.clear();
                result = true;
            }
        } catch (Throwable e) {
            ErrorLogger.log(e, "clear optimal inetsocketaddress error");
        }
        return result;
    }

    /**
     * Returned as stored; a missing config or key gives Constants.TCP_TRAFFIC_CLASS.
     */
    public final int getTcpTrafficClass() {
        try {
            return getConfig("tcp").getInt("tcp_default_traffic_class");
        } catch (Exception e) {
            return Constants.TCP_TRAFFIC_CLASS;
        }
    }

    /**
     * The config value is multiplied by 1024, so 64 gives 65536. The fallback constant is returned
     * without the multiplication.
     */
    public final int getTcpWriteBufferSize() {
        try {
            return 1024 * getConfig("tcp").getInt("tcp_default_write_buffer_size");
        } catch (Exception e) {
            return Constants.TCP_WRITE_BUFFER_SIZE;
        }
    }

    /**
     * Same scaling as the write buffer: 32 in config gives 32768, and the constant is not
     * multiplied.
     */
    public final int getTcpReadBufferSize() {
        try {
            return 1024 * getConfig("tcp").getInt("tcp_default_read_buffer_size");
        } catch (Exception e) {
            return Constants.TCP_READ_BUFFER_SIZE;
        }
    }

    /**
     * Config values are seconds, so a Wi-Fi value of 240 gives 240000. On neither Wi-Fi nor
     * mobile, the config is not read and TCP_MOBILE_HEART is returned.
     */
    public final int getTcpHeartInterval() {
        try {
            if (NetworkUtils.isWifi(AndroidUtil.context)) {
                return 1000 * getConfig("tcp").getInt("tcp_default_wifi_heart");
            } else if (NetworkUtils.isMobile(AndroidUtil.context)) {
                return 1000 * getConfig("tcp").getInt("tcp_default_mobile_heart");
            }
        } catch (Exception e) {
            // The network is checked again on failure, so a missing key on Wi-Fi gives
            // TCP_WIFI_HEART, not the mobile value.
            if (NetworkUtils.isWifi(AndroidUtil.context)) {
                return Constants.TCP_WIFI_HEART;
            } else if (NetworkUtils.isMobile(AndroidUtil.context)) {
                return Constants.TCP_MOBILE_HEART;
            }
        }
        return Constants.TCP_MOBILE_HEART;
    }

    /**
     * Picks the download URL stored under "teg_" + download env + "download" plus a suffix. On
     * mobile, the operator sets the order: 1 reads tc; 2 reads uc, then tc; 3 reads cm, uc, then
     * tc. Another operator, Wi-Fi, or all of these being empty leads to the domain entry and then
     * to Constants.DOWN_PIC_URL.
     */
    public final String getDownPicUrl() {
        String key = "";
        String subConfigName = "teg_" + getCurrentEnv("download") + "download";
        try {
            if (NetworkUtils.isMobile(AndroidUtil.context)) {
                switch (NetworkUtils.getOperator(AndroidUtil.context)) {
                    case 1: /* TC */
                        key = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                                subConfigName + "tc");
                        break;
                    case 2: /* UC */
                        key = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                                subConfigName + "uc");
                        if (StringUtils.isEmpty(key))
                            key = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                                    subConfigName + "tc");
                        break;
                    // With cm empty and uc set to "u", key becomes "u" and tc is not read; case 3
                    // is the last case, so nothing follows it.
                    case 3: /* CM */
                        key = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                                subConfigName + "cm");
                        if (StringUtils.isEmpty(key))
                            key = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                                    subConfigName + "uc");
                        if (StringUtils.isEmpty(key))
                            key = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                                    subConfigName + "tc");
                }
            }
            if (StringUtils.isEmpty(key)) {
                key = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                        subConfigName + "domain");
            }
        } catch (Exception e) {
            // A read error keeps whatever key was found before it, and an empty key then gives the
            // built-in URL.
            ErrorLogger.error("get down pic url error!", e);
        }
        // A configured URL wins; the built-in one stays the default.
        return StringUtils.isEmpty(key) ? Constants.DOWN_PIC_URL : key;
    }

    /**
     * Builds and caches JSON text with the device IMEI, Build.MODEL and, under conf, the newest
     * version of tcp, http, upload and download in their current environments, for example
     * {"imei":"…","md":"…","conf":{"tcp.e":3,"http.e":0,"upload.e":0,"download.e":0,"patch.online":1}}.
     * It is rebuilt only after setCurrentEnv or clearConfigCache resets it.
     */
    public final String getReportConfigInfo() {
        if (!StringUtils.isEmpty(reportConfigInfo))
            return reportConfigInfo;
        final StringBuilder reportBuilder = new StringBuilder();
        reportBuilder.append("{").append("\"imei\":\"").append(DeviceInfo.getImei(AndroidUtil.context)).append("\",")
                     .append("\"md\":\"").append(Build.MODEL).append("\",").append("\"conf\":{");
        appendConfigItem(reportBuilder, "tcp");
        appendConfigItem(reportBuilder, "http");
        appendConfigItem(reportBuilder, "upload");
        appendConfigItem(reportBuilder, "download");
        // The fixed last entry has no trailing comma, which closes the list that the last
        // appendConfigItem left open.
        reportConfigInfo = reportBuilder.append("\"patch.online\":1").append("}}").toString();
        return reportConfigInfo;
    }

    /**
     * Same operator order and fallbacks as getDownPicUrl, over the upload environment and with
     * Constants.UP_PIC_URL as the last resort.
     */
    public final String getUpPicUrl() {
        String key = "";
        String configString = "upload";
        String subConfigName = "teg_" + getCurrentEnv(configString) + configString;
        try {
            if (NetworkUtils.isMobile(AndroidUtil.context)) {
                switch (NetworkUtils.getOperator(AndroidUtil.context)) {
                    case 1: /* TC */
                        key = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                                subConfigName + "tc");
                        break;
                    case 2: /* UC */
                        key = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                                subConfigName + "uc");
                        if (StringUtils.isEmpty(key))
                            key = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                                    subConfigName + "tc");
                        break;
                    case 3: /* CM */
                        key = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                                subConfigName + "cm");
                        if (StringUtils.isEmpty(key))
                            key = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                                    subConfigName + "uc");
                        if (StringUtils.isEmpty(key))
                            key = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                                    subConfigName + "tc");
                }
            }
            if (StringUtils.isEmpty(key)) {
                key = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(
                        subConfigName + "domain");
            }
        } catch (Exception e) {
            ErrorLogger.error("get up pic url error!", e);
        }
        return StringUtils.isEmpty(key) ? Constants.UP_PIC_URL : key;
    }

    /**
     * Each upload fragment getter reads one key from the upload config and returns it unscaled; a
     * missing config or key gives the matching Constants value. None of them checks the current
     * network, so the caller picks which one applies.
     */
    public final int getUpload2gFragment() {
        try {
            return getConfig("upload").getInt("upload_2g_fragment");
        } catch (Exception e) {
            return Constants.UPLOAD_2G_FRAGMENT;
        }
    }

    public final int getUpload3gFragment() {
        try {
            return getConfig("upload").getInt("upload_3g_fragment");
        } catch (Exception e) {
            return Constants.UPLOAD_3G_FRAGMENT;
        }
    }

    public final int getUpload4gFragment() {
        try {
            return getConfig("upload").getInt("upload_4g_fragment");
        } catch (Exception e) {
            return Constants.UPLOAD_4G_FRAGMENT;
        }
    }

    public final int getUploadWifiFragment() {
        try {
            return getConfig("upload").getInt("upload_wifi_fragment");
        } catch (Exception e) {
            return Constants.UPLOAD_WIFI_FRAGMENT;
        }
    }

    /**
     * Same Wi-Fi or mobile choice as getTcpHeartInterval, but the values are used as stored; off
     * both networks, TCP_MOBILE_QUEUE_COUNT is returned.
     */
    public final int getTcpQueueCount() {
        try {
            if (NetworkUtils.isWifi(AndroidUtil.context))
                return getConfig("tcp").getInt("tcp_default_wifi_queue_count");
            else if (NetworkUtils.isMobile(AndroidUtil.context))
                return getConfig("tcp").getInt("tcp_default_mobile_queue_count");
        } catch (Exception localException) {
            if (NetworkUtils.isWifi(AndroidUtil.context))
                return Constants.TCP_WIFI_QUEUE_COUNT;
            if (NetworkUtils.isMobile(AndroidUtil.context)) {
                return Constants.TCP_MOBILE_QUEUE_COUNT;
            }
        }
        return Constants.TCP_MOBILE_QUEUE_COUNT;
    }

    /**
     * Chooses the tcp config key by network class: 1 and 2 share the mobile key, 3, 4, 5 and 10
     * each have their own, and any other class returns TCP_MOBILE_THREAD_COUNT without reading
     * config. In each catch the outer case has already fixed the class, so the inner switch yields
     * that class's constant; class 4 with no tcp_default_3g_thread_count gives
     * TCP_3G_THREAD_COUNT.
     */
    public final int getTcpThreadCount() {
        final int networkType = NetworkUtils.getNetworkClass(AndroidUtil.context);
        switch (networkType) {
            case -1:/* UNKNOWN */
                try {
                    // For class -1 the config is never read: the NetworkError thrown here is
                    // caught at once, and the inner switch returns TCP_MOBILE_THREAD_COUNT.
                    throw new NetworkError("tcp unknow network type!");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 1:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 2:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.TCP_2G_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.TCP_3G_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.TCP_4G_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.TCP_WIFI_THREAD_COUNT;
                        default:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                    }
                }
            // Each case body ends in a return from either its try or its catch, so no case falls
            // through to the next.
            case 1:
                try {
                    return getConfig("tcp").getInt("tcp_default_mobile_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 1:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 2:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.TCP_2G_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.TCP_3G_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.TCP_4G_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.TCP_WIFI_THREAD_COUNT;
                        default:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                    }
                }
            case 2:
                try {
                    return getConfig("tcp").getInt("tcp_default_mobile_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 1:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 2:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.TCP_2G_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.TCP_3G_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.TCP_4G_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.TCP_WIFI_THREAD_COUNT;
                        default:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                    }
                }
            case 3:/* 2G */
                try {
                    return getConfig("tcp").getInt("tcp_default_2g_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 1:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 2:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.TCP_2G_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.TCP_3G_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.TCP_4G_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.TCP_WIFI_THREAD_COUNT;
                        default:
                            return Constants.TCP_MOBILE_THREAD_COUNT;

                    }
                }
            case 4:/* 3G */
                try {
                    return getConfig("tcp").getInt("tcp_default_3g_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 1:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 2:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.TCP_2G_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.TCP_3G_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.TCP_4G_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.TCP_WIFI_THREAD_COUNT;
                        default:
                            return Constants.TCP_MOBILE_THREAD_COUNT;

                    }
                }
            case 5:/* 4G */
                try {
                    return getConfig("tcp").getInt("tcp_default_4g_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 1:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 2:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.TCP_2G_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.TCP_3G_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.TCP_4G_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.TCP_WIFI_THREAD_COUNT;
                        default:
                            return Constants.TCP_MOBILE_THREAD_COUNT;

                    }
                }
            case 10:/* WIFI */
                try {
                    return getConfig("tcp").getInt("tcp_default_wifi_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 1:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 2:
                            return Constants.TCP_MOBILE_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.TCP_2G_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.TCP_3G_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.TCP_4G_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.TCP_WIFI_THREAD_COUNT;
                        default:
                            return Constants.TCP_MOBILE_THREAD_COUNT;

                    }
                }
            default:
                return Constants.TCP_MOBILE_THREAD_COUNT;
        }
    }

    /**
     * Same class mapping and fallbacks as getTcpThreadCount, using the max_thread_count keys and
     * the MAX constants. Class -1 again returns TCP_MOBILE_MAX_THREAD_COUNT without reading
     * config.
     */
    public final int getTcpMaxThreadCount() {
        final int networkType = NetworkUtils.getNetworkClass(AndroidUtil.context);
        switch (networkType) {
            case -1:/* UNKNOWN */
                try {
                    throw new NetworkError("tcp unknow network type!");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 1:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 2:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.TCP_2G_MAX_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.TCP_3G_MAX_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.TCP_4G_MAX_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.TCP_WIFI_MAX_THREAD_COUNT;
                        default:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                    }
                }
            case 1:
                try {
                    return getConfig("tcp").getInt("tcp_default_mobile_max_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 1:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 2:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.TCP_2G_MAX_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.TCP_3G_MAX_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.TCP_4G_MAX_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.TCP_WIFI_MAX_THREAD_COUNT;
                        default:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                    }
                }
            case 2:
                try {
                    return getConfig("tcp").getInt("tcp_default_mobile_max_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 1:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 2:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.TCP_2G_MAX_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.TCP_3G_MAX_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.TCP_4G_MAX_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.TCP_WIFI_MAX_THREAD_COUNT;
                        default:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                    }
                }
            case 3:/* 2G */
                try {
                    return getConfig("tcp").getInt("tcp_default_2g_max_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 1:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 2:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.TCP_2G_MAX_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.TCP_3G_MAX_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.TCP_4G_MAX_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.TCP_WIFI_MAX_THREAD_COUNT;
                        default:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;

                    }
                }
            case 4:/* 3G */
                try {
                    return getConfig("tcp").getInt("tcp_default_3g_max_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 1:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 2:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.TCP_2G_MAX_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.TCP_3G_MAX_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.TCP_4G_MAX_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.TCP_WIFI_MAX_THREAD_COUNT;
                        default:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;

                    }
                }
            case 5:/* 4G */
                try {
                    return getConfig("tcp").getInt("tcp_default_4g_max_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 1:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 2:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.TCP_2G_MAX_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.TCP_3G_MAX_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.TCP_4G_MAX_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.TCP_WIFI_MAX_THREAD_COUNT;
                        default:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;

                    }
                }
            case 10:/* WIFI */
                try {
                    return getConfig("tcp").getInt("tcp_default_wifi_max_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 1:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 2:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.TCP_2G_MAX_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.TCP_3G_MAX_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.TCP_4G_MAX_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.TCP_WIFI_MAX_THREAD_COUNT;
                        default:
                            return Constants.TCP_MOBILE_MAX_THREAD_COUNT;

                    }
                }
            default:
                return Constants.TCP_MOBILE_MAX_THREAD_COUNT;
        }
    }

    /**
     * Config values are seconds scaled by 1000, so 15 gives 15000, chosen by Wi-Fi or mobile as in
     * getTcpHeartInterval; off both networks, TCP_MOBILE_READ_TIMEOUT is returned.
     */
    public final int getTcpReadTimeout() {
        try {
            if (NetworkUtils.isWifi(AndroidUtil.context)) {
                return 1000 * getConfig("tcp").getInt("tcp_default_wifi_read_timeout");
            } else if (NetworkUtils.isMobile(AndroidUtil.context)) {
                return 1000 * getConfig("tcp").getInt("tcp_default_mobile_read_timeout");
            }
        } catch (Exception e) {
            if (NetworkUtils.isWifi(AndroidUtil.context)) {
                return Constants.TCP_WIFI_READ_TIMEOUT;
            } else if (NetworkUtils.isMobile(AndroidUtil.context)) {
                return Constants.TCP_MOBILE_READ_TIMEOUT;
            }
        }

        return Constants.TCP_MOBILE_READ_TIMEOUT;
    }

    /**
     * One config value serves every network, in seconds times 1000. Only the fallback differs:
     * TCP_MOBILE_CONN_TIMEOUT on mobile, TCP_CONN_TIMEOUT otherwise, Wi-Fi included.
     */
    public final int getTcpConnectTimeout() {
        try {
            return getConfig("tcp").getInt("tcp_default_conn_timeout") * 1000;
        } catch (Exception e) {
            return NetworkUtils.isMobile(AndroidUtil.context) ? Constants.TCP_MOBILE_CONN_TIMEOUT
                    : Constants.TCP_CONN_TIMEOUT;
        }
    }

    /**
     * Also one scaled config value for all networks. On failure, the constant is picked by network
     * class, and classes other than 3, 4, 5 and 10 (such as -1, 1 and 2) get TCP_REQUEST_TIMEOUT.
     */
    public final int getTcpRequestTimeout() {
        try {
            return getConfig("tcp").getInt("tcp_default_request_timeout") * 1000;
        } catch (Exception e) {
            switch (NetworkUtils.getNetworkClass(AndroidUtil.context)) {
                case 3:// 2G
                    return Constants.TCP_2G_REQUEST_TIMEOUT;
                case 4:// 3G
                    return Constants.TCP_3G_REQUEST_TIMEOUT;
                case 5:// 4G
                    return Constants.TCP_4G_REQUEST_TIMEOUT;
                case 10:// Wifi
                    return Constants.TCP_WIFI_REQUEST_TIMEOUT;
                default:
                    return Constants.TCP_REQUEST_TIMEOUT;
            }
        }
    }

    /**
     * Used as stored, with no scaling; a missing config or key gives Constants.TCP_MAX_RETRIES.
     */
    public final int getTcpMaxRetries() {
        try {
            return getConfig("tcp").getInt("tcp_default_max_retries");
        } catch (Exception e) {
            return Constants.TCP_MAX_RETRIES;
        }
    }

    /**
     * The factor is read as a string and parsed, so "1.5" gives 1.5f; a missing key or unparsable
     * text gives Constants.TCP_BACKOFF_FACTOR.
     */
    public final float getTcpBackoffFactor() {
        try {
            return Float.parseFloat(getConfig("tcp").getString("tcp_default_backoff_factor"));
        } catch (Exception e) {
            return Constants.TCP_BACKOFF_FACTOR;
        }
    }

    /**
     * Same structure as getTcpThreadCount over the http config and the HTTP constants: classes 1
     * and 2 read http_default_mobile_thread_count, while class -1 and unlisted classes get
     * HTTP_MOBILE_THREAD_COUNT.
     */
    public final int getHttpThreadCount() {
        final int networkType = NetworkUtils.getNetworkClass(AndroidUtil.context);
        switch (networkType) {
            case -1:/* UNKNOWN */
                try {
                    throw new NetworkError("tcp unknow network type!");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 1:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 2:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.HTTP_2G_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.HTTP_3G_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.HTTP_4G_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.HTTP_WIFI_THREAD_COUNT;
                        default:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                    }
                }
            case 1:
                try {
                    return getConfig("http").getInt("http_default_mobile_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 1:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 2:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.HTTP_2G_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.HTTP_3G_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.HTTP_4G_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.HTTP_WIFI_THREAD_COUNT;
                        default:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                    }
                }
            case 2:
                try {
                    return getConfig("http").getInt("http_default_mobile_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 1:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 2:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.HTTP_2G_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.HTTP_3G_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.HTTP_4G_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.HTTP_WIFI_THREAD_COUNT;
                        default:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                    }
                }
            case 3:/* 2G */
                try {
                    return getConfig("http").getInt("http_default_2g_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 1:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 2:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.HTTP_2G_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.HTTP_3G_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.HTTP_4G_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.HTTP_WIFI_THREAD_COUNT;
                        default:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                    }
                }
            case 4:/* 3G */
                try {
                    return getConfig("http").getInt("http_default_3g_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 1:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 2:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.HTTP_2G_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.HTTP_3G_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.HTTP_4G_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.HTTP_WIFI_THREAD_COUNT;
                        default:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                    }
                }
            case 5:/* 4G */
                try {
                    return getConfig("http").getInt("http_default_4g_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 1:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 2:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.HTTP_2G_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.HTTP_3G_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.HTTP_4G_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.HTTP_WIFI_THREAD_COUNT;
                        default:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                    }
                }
            case 10:/* WIFI */
                try {
                    return getConfig("http").getInt("http_default_wifi_thread_count");
                } catch (Exception e) {
                    switch (networkType) {
                        case -1:/* UNKNOWN */
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 1:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 2:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                        case 3:/* 2G */
                            return Constants.HTTP_2G_THREAD_COUNT;
                        case 4:/* 3G */
                            return Constants.HTTP_3G_THREAD_COUNT;
                        case 5:/* 4G */
                            return Constants.HTTP_4G_THREAD_COUNT;
                        case 10:/* WIFI */
                            return Constants.HTTP_WIFI_THREAD_COUNT;
                        default:
                            return Constants.HTTP_MOBILE_THREAD_COUNT;
                    }
                }
            default:
                return Constants.HTTP_MOBILE_THREAD_COUNT;
        }
    }

    public final int getHttpMaxRetries() {
        try {
            return getConfig("http").getInt("http_default_max_retries");
        } catch (Exception e) {
            return Constants.HTTP_MAX_RETRIES;
        }
    }

    /**
     * org.json getString throws when the key is absent, so a config without http_report_url gives
     * Constants.HTTP_REPORT_URL.
     */
    public final String getHttpReportUrl() {
        try {
            return getConfig("http").getString("http_report_url");
        } catch (Exception e) {
            return Constants.HTTP_REPORT_URL;
        }
    }

    /**
     * Looks up the remembered address for the current network, using the Wi-Fi key on Wi-Fi and
     * otherwise the mobile key; Wi-Fi wins when both checks pass. Returns null off both networks,
     * when nothing is stored, when the stored address is older than the timeout, or when reading
     * fails, which is logged.
     */
    public final InetSocketAddress getOptimalAddress() {
        try {
            if (NetworkUtils.isWifi(AndroidUtil.context)) {
                StringBuilder sb = new StringBuilder(32);
                sb.append("teg_").append(NetworkUtils.getWifiId(AndroidUtil.context));
                return getCachedAddress(sb.toString());
            } else if (NetworkUtils.isMobile(AndroidUtil.context)) {
                StringBuilder sb = new StringBuilder(32);
                sb.append(NetworkUtils.getOperator(AndroidUtil.context)).append(NetworkUtils.getNetworkClass(AndroidUtil.context));
                return getCachedAddress(sb.toString());
            }
        } catch (Exception e) {
            ErrorLogger.error("get optimal inetSocketAddress error!", e);
        }
        return null;
    }

    /**
     * Builds the tcp server candidates for the current tcp environment. On Wi-Fi it takes one
     * shuffled pick from each of the cm, uc, tc, cap and domain lists, in that order, giving five
     * addresses. On mobile it returns the whole shuffled list for the operator (1 tc, 2 uc, 3 cm).
     * Anything else, or any exception, falls back to the domain list.
     */
    public final List<InetSocketAddress> getTcpAddresses() {
        String currentEnv = getCurrentEnv("tcp");
        String subbConfigName = "teg_" + currentEnv + "tcp";
        List<InetSocketAddress> addressList = null;
        List<Integer> ports = Constants.TCP_PORTS;
        try {
            // A stored port string such as "80,8080" replaces Constants.TCP_PORTS with [80, 8080];
            // a non-numeric entry throws and sends the method to the domain fallback.
            final String port = AndroidUtil.getPreferenceManager(AndroidUtil.context).getGlobal(subbConfigName + "port");
            if (!StringUtils.isEmpty(port)) {
                ports = new ArrayList<Integer>();
                String[] strPorts = port.split(",");
                for (String strPort : strPorts) {
                    ports.add(Integer.parseInt(strPort));
                }
            }
            if (NetworkUtils.isWifi(AndroidUtil.context)) {
                addressList = new ArrayList<InetSocketAddress>();
                // Each get(0) takes the first entry of a freshly shuffled cached list; an empty
                // list throws here, which also leads to the domain fallback.
                addressList.add(loadInetAddresses(subbConfigName + "cm", ports, Constants.TCP_CM_ADDRESSES).get(0));
                addressList.add(loadInetAddresses(subbConfigName + "uc", ports, Constants.TCP_UC_ADDRESSES).get(0));
                addressList.add(loadInetAddresses(subbConfigName + "tc", ports, Constants.TCP_TC_ADDRESSES).get(0));
                addressList.add(loadInetAddresses(subbConfigName + "cap", ports, Constants.TCP_CAP_ADDRESSES).get(0));
                addressList.add(loadInetAddresses(subbConfigName + "domain", ports, Constants.TCP_DOMAIN_ADDRESSES).get(0));
            } else if (NetworkUtils.isMobile(AndroidUtil.context)) {
                // Operators other than 1, 2 and 3 leave addressList null, so the domain list below
                // is used.
                switch (NetworkUtils.getOperator(AndroidUtil.context)) {
                    case 1: /* TC */
                        addressList = loadInetAddresses(subbConfigName + "tc",
                                ports, Constants.TCP_TC_ADDRESSES);
                        break;
                    case 2: /* UC */
                        addressList = loadInetAddresses(subbConfigName + "uc",
                                ports, Constants.TCP_UC_ADDRESSES);
                        break;
                    case 3: /* CM */
                        addressList = loadInetAddresses(subbConfigName + "cm",
                                ports, Constants.TCP_CM_ADDRESSES);
                }
            }

        } catch (Exception e) {
            // 错误了，就使用默认的
            ErrorLogger.error("get cached InetSocketAddress error!", e);
            addressList = null;
        }
        // On mobile and in this fallback, the caller receives the cached list itself, not a copy,
        // so changing it alters what later calls return.
        if (addressList == null) {
            addressList = loadInetAddresses(subbConfigName + "domain", ports,
                    Constants.TCP_DOMAIN_ADDRESSES);
        }
        return addressList;
    }
}
