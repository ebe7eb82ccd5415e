/*
 * Starts the app through AppHost, records each dialog shown during startup, then records the
 * visible text of each of the five tabs in turn, and stops the host.
 */
package com.pelrovel.hypnosisapp;

import android.app.Dialog;
import android.widget.ListView;

import com.pelrovel.superselfesteemapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Runs the app from its launcher under Robolectric, against the stub server, and writes what each
 * screen shows to target/app-start.txt. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream("target/app-start.txt"));
        AppHost host = new AppHost();
        out.println("Server: " + System.getProperty("hypnosis.server"));
        MainFragmentActivity main = host.start();
        // Dialogs that were shown and already dismissed are still listed, marked closed. This lets
        // the report tell a startup alert that came and went apart from one still open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            out.println("Dialog shown, now " + (dialog.isShowing() ? "open: " : "closed: ")
                    + AppHost.visibleTexts(dialog.getWindow().getDecorView()));
        }
        String[] tabs = { "listen", "settings", "store", "connect", "support" };
        for (String tab : tabs) {
            host.tab(tab);
            // The store's album rows may fill in after the tab is shown, so the report waits for
            // the first row. Without the wait, the store line could come out empty.
            if (tab.equals("store")) {
                ListView albums = (ListView) host.top(tab).getView().findViewById(R.id.store_album_list_view);
                AppHost.waitFor(() -> albums.getChildCount() > 0);
            }
            out.println("Tab " + AppHost.currentTab(main) + ": " + AppHost.visibleTexts(main.getWindow().getDecorView()));
        }
        host.stop();
        out.close();
    }
}
