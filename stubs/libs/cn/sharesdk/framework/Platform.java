/*
 * Plain stand-in (not a rebuild) for ShareSDK's Platform: one sign-in/share platform (WeChat, QQ,
 * ...). See ShareSDK: unless a test has set the platform's client as installed, isClientValid()
 * is false and authorize() and share() report onError to the listener; with the client set,
 * authorize() stores the client's account in getDb() and reports onComplete, and share() reports
 * onComplete. Listener calls are made at once, on the calling thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    /** Action codes passed to the listener. */
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    /** The account of the installed client (its export data), or null when no client is installed. */
    private String clientAccount;

    Platform(String name) {
        this.name = name;
    }

    void setClient(String exportData) {
        clientAccount = exportData;
    }

    public String getName() {
        return name;
    }

    /** Whether the platform's client app is installed. */
    public boolean isClientValid() {
        return clientAccount != null;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Forgets the signed-in account, so that authorize() asks the client again. */
    public void removeAccount(boolean removeCookie) {
        // removeCookie is ignored here, whereas ShareSDK also clears the platform's web cookies
        // when it is true.
        db.setData(null);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in through the client app. */
    public void authorize() {
        if (clientAccount == null) {
            if (listener != null) {
                listener.onError(this, ACTION_AUTHORIZING, new Throwable(name + " client is not installed"));
            }
            return;
        }
        db.setData(clientAccount);
        if (listener != null) {
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
        }
    }

    /** Shares through the client app. */
    public void share(ShareParams params) {
        if (clientAccount == null) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, new Throwable(name + " client is not installed"));
            }
            return;
        }
        // params is never read: success is reported whatever it holds, while ShareSDK passes the
        // parameters to the client.
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** What to share: title, text, links and picture. */
    public static class ShareParams {

        private final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setSite(String site) {
            params.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            params.put("siteUrl", siteUrl);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }
    }
}
