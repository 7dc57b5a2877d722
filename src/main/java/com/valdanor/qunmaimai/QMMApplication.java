/*
 * Application entry that sets up process-wide services at startup. The session store, the API
 * client (with its base url from resources) and the web page launcher go into the ServiceLocator.
 * Then routing, the account registry, the data SDK and the share task manager are each given the
 * application.
 */
package com.valdanor.qunmaimai;

import android.app.Application;

import com.valdanor.qunmaimai.chat.datasdk.DataSdk;
import com.valdanor.qunmaimai.chat.init.account.AccountRegistry;
import com.valdanor.qunmaimai.core.ServiceLocator;
import com.valdanor.qunmaimai.personal.share.manager.ShareTaskManager;
import com.valdanor.qunmaimai.service.ApiClient;
import com.valdanor.qunmaimai.service.UserSessionStore;
import com.valdanor.qunmaimai.service.WebPageLauncher;
import com.valdanor.qunmaimai.wxapi.PathRouter;

public class QMMApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity starts, so these registrations and inits
        // are in place by the time a screen opens.
        ServiceLocator.register(UserSessionStore.class, new UserSessionStore(this));
        ServiceLocator.register(ApiClient.class, new ApiClient(getString(R.string.api_base_url)));
        ServiceLocator.register(WebPageLauncher.class, new WebPageLauncher());
        PathRouter.init(this);
        AccountRegistry.Holder.getInstance().init(this);
        DataSdk.init(this);
        ShareTaskManager.getInstance().init(this);
    }
}
