/*
 * Launches pages of the configured WeChat mini program through the WeChat open SDK. init must run
 * before navigate, which uses the API and the program id it saves.
 */
package com.valdanor.qunmaimai.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valdanor.core.log.Logger;
import com.valdanor.qunmaimai.R;

/**
 * Opens pages of the shop's WeChat mini program.
 */
public final class PathRouter {

    private static IWXAPI api;
    private static String miniProgramId;

    public static void init(Context context) {
        api = WXAPIFactory.createWXAPI(context, context.getString(R.string.wechat_app_id), true);
        miniProgramId = context.getString(R.string.wechat_mini_program_id);
    }

    public static void navigate(String path) {
        WXLaunchMiniProgram.Req request = new WXLaunchMiniProgram.Req();
        request.userName = miniProgramId;
        request.path = path;
        // Always targets the released mini program.
        request.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // Whether the request was sent is only logged, not returned.
        Logger.i("PathRouter", "navigate " + path + " sent: " + api.sendReq(request));
    }
}
