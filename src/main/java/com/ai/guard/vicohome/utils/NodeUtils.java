/*
 * Maps between AddxNode service nodes and the production API host strings. The chosen base URL is
 * cached in NetSharePreManager, and some checks read that cached URL while others read the service
 * node directly.
 */
package com.ai.guard.vicohome.utils;

import android.content.Context;
import android.text.TextUtils;

import com.belvovia.common.utils.LogUtils;
import com.ai.addxbase.AddxNode;
import com.ai.addxnet.NetSharePreManager;

import java.util.Locale;

public class NodeUtils {
    private static final String TAG = "NodeUtils";

    public static boolean isChinaLocale(Context context) {
        // Only the country is compared, so any language with country CN counts.
        return Locale.CHINA.getCountry().equals(AddxNode.getCurrentLocale(context).getCountry());
    }

    public static boolean isUSLocale(Context context) {
        return Locale.US.getCountry().equals(AddxNode.getCurrentLocale(context).getCountry());
    }

    public static String getBaseUrl(Context context) {
        String localUrl = NetSharePreManager.getInstance(context).getBaseUrl();
        // A null or empty stored URL is derived from the service node and stored, so later calls
        // return the same host.
        if (TextUtils.isEmpty(localUrl)) {
            localUrl = getApiHost(context);
            NetSharePreManager.getInstance(context).setBaseUrl(localUrl);
        }
        LogUtils.d(TAG, "localUrl = " + localUrl);
        return localUrl;
    }

    public static boolean isChinaUrl(Context context) {
        // Reads the stored URL without filling it in. Before getBaseUrl has run, the value is
        // empty, resolves to US, and this returns false.
        String localUrl = NetSharePreManager.getInstance(context).getBaseUrl();
        return isChinaApiHost(localUrl);
    }

    public static boolean isUSNode(Context context) {
        return getApiNodeByUrl(context) == AddxNode.Node.US;
    }

    public static String getApiHost(Context context) {
        // Stays "" for a node outside EU, US and CHINA. getBaseUrl then stores "", which counts as
        // empty and is derived again on the next call.
        String apiHost = "";
        AddxNode.Node node = AddxNode.getServiceNode(context);
        switch (node) {
            case EU:
                apiHost = AddxNode.PROD_NODE_EU.toString();
                break;
            case US:
                apiHost = AddxNode.PROD_NODE_US.toString();
                break;
            case CHINA:
                apiHost = AddxNode.PROD_NODE_CN.toString();
                break;
        }
        return apiHost;
    }

    public static AddxNode.Node getApiNodeByUrl(String baseUrl) {
        AddxNode.Node node;
        // A URL that matches no production host, including null, resolves to US, so isUSNode is
        // also true for custom hosts.
        if (AddxNode.PROD_NODE_EU.toString().equals(baseUrl)) {
            node = AddxNode.Node.EU;
        } else if (AddxNode.PROD_NODE_US.toString().equals(baseUrl)) {
            node = AddxNode.Node.US;
        } else if (AddxNode.PROD_NODE_CN.toString().equals(baseUrl)) {
            node = AddxNode.Node.CHINA;
        } else {
            node = AddxNode.Node.US;
        }
        return node;
    }

    public static AddxNode.Node getApiNodeByUrl(Context context) {
        String baseUrl = NetSharePreManager.getInstance(context).getBaseUrl();
        return getApiNodeByUrl(baseUrl);
    }

    public static boolean isChinaApiHost(String baseUrl) {
        return AddxNode.Node.CHINA.equals(getApiNodeByUrl(baseUrl));
    }

    /**
     * Uses the service node rather than the stored URL, so it can disagree with isChinaUrl after
     * the stored URL changes.
     */
    public static boolean isChinaNode(Context context) {
        AddxNode.Node localNode = AddxNode.getServiceNode(context);
        return AddxNode.Node.CHINA.equals(localNode);
    }
}
