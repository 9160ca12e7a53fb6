/**
 * Stand-in for the Kaer reader SDK (com.kaer.sdk): the part every reader client shares. The card "on the
 * reader" is the file named by the system property stub.idcard (key=value lines: name, sex, nation, birth,
 * address, certNumber, certOrg, effDate, expDate, photo = JPEG path).
 */
package com.kaer.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.kaer.sdk.utils.CardCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;

public abstract class ReadClient {
    protected OnClientCallback callback;
    private boolean serverLinked;
    private String serverUrl, account, password;

    public void setClientCallback(OnClientCallback callback) {
        this.callback = callback;
    }

    /** The decoding server's settings are kept; the link counts as open. Returns 0 (OK). */
    public int connectServer(Context context, String url, String account, String md5Password) {
        serverUrl = url;
        this.account = account;
        password = md5Password;
        serverLinked = true;
        if (callback != null) callback.onConnectChange(1);
        return 0;
    }

    public void disconnectServer() {
        serverLinked = false;
        if (callback != null) callback.onConnectChange(0);
    }

    protected boolean isServerLinked() {
        return serverLinked;
    }

    /** Reads the card on the reader; blocks like the real reader. */
    protected IDCardItem readCard(boolean needServer) {
        if (needServer && !serverLinked) return new IDCardItem(CardCode.SERVER_ERROR);
        String path = System.getProperty("stub.idcard");
        if (path == null || !new File(path).isFile()) return new IDCardItem(CardCode.NO_CARD);
        if (callback != null) callback.preExcute(System.currentTimeMillis());
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            p.load(r);
            IDCardItem item = new IDCardItem(CardCode.OK);
            item.partyName = p.getProperty("name");
            item.gender = p.getProperty("sex");
            item.nation = p.getProperty("nation");
            item.bornDay = p.getProperty("birth");
            item.certAddress = p.getProperty("address");
            item.certNumber = p.getProperty("certNumber");
            item.certOrg = p.getProperty("certOrg");
            item.effDate = p.getProperty("effDate");
            item.expDate = p.getProperty("expDate");
            if (callback != null) callback.updateProgress(50);
            item.picData = Files.readAllBytes(new File(p.getProperty("photo", "")).toPath());
            Bitmap photo = BitmapFactory.decodeByteArray(item.picData, 0, item.picData.length);
            if (photo == null || item.certNumber == null) return new IDCardItem(CardCode.READ_FAILED);
            item.picBitmap = photo;
            if (callback != null) callback.updateProgress(100);
            return item;
        } catch (Exception e) {
            return new IDCardItem(CardCode.READ_FAILED);
        }
    }
}
