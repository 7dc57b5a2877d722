package com.valdanor.qunmaimai;

import android.app.Application;

import com.valdanor.qunmaimai.core.ServiceLocator;
import com.valdanor.qunmaimai.service.ApiClient;
import com.valdanor.qunmaimai.service.UserSessionStore;
import com.valdanor.qunmaimai.service.WebPageLauncher;
import com.valdanor.qunmaimai.wxapi.PathRouter;

public class QMMApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceLocator.register(UserSessionStore.class, new UserSessionStore(this));
        ServiceLocator.register(ApiClient.class, new ApiClient(getString(R.string.api_base_url)));
        ServiceLocator.register(WebPageLauncher.class, new WebPageLauncher());
        PathRouter.init(this);
    }
}
