/*
 * Runs when the splash delay ends. It sets up storage paths from the host activity and creates
 * DataManager and FileDownloader only when their getInstance returns null. It then hands AppFacade
 * the key INITIALIZE_DATA_SCHEME twice, first with a new DataSchemeCommand and then with the
 * activity, in that order.
 */
package com.tordenex.datascheme;

import com.taldatra.util.FileDownloader;
import com.tordenex.datascheme.command.DataSchemeCommand;
import com.tordenex.main.DataManager;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.util.StoragePaths;

class DataSchemeInitializer implements Runnable {
    final DataSchemeHandler handler;

    DataSchemeInitializer(DataSchemeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {

        StoragePaths.getInstance().init(handler.activity);

        if (DataManager.getInstance() == null) {
            DataManager.createInstance2(handler.activity);
        }
        if (FileDownloader.getInstance() == null) {
            FileDownloader.init(handler.activity);
        }
        org.a.a.a.c.b.a_2 facade = AppFacade
                .getInstance();
        facade.a("INITIALIZE_DATA_SCHEME",
                new DataSchemeCommand());
        facade.a("INITIALIZE_DATA_SCHEME", handler.activity);
    }
}
