/*
 * Wraps JPush so that setup, alias and tag calls run only when the channel given to
 * setmContextAndChannel is in the channel list. That method must be called first: it stores the
 * context, sets havePush and starts JPush. Before it runs, havePush is false and the other methods
 * do nothing. setTagsAndAlias uses one string as both the alias and a single tag, and
 * cleanTagsAndAlias removes them.
 */
package net.cynefen.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JPushManager {

    private static JPushManager instance;
    private Context mContext;
    /**
     * 有Push的渠道
     */
    private List<String> channels = Arrays.asList("cnooc");
    private String channel;
    private boolean havePush;

    public static JPushManager getInstance() {
        if (instance == null) {
            instance = new JPushManager();
        }
        return instance;
    }

    public void setmContextAndChannel(Context mContext, String channel) {
        this.mContext = mContext;
        this.channel = channel;
        havePush = channels.contains(channel);
        init();
    }

    private void init() {
        if (havePush) {
            JPushInterface.setDebugMode(true);
            JPushInterface.init(mContext);
            // Clears any alias set in an earlier session; 1 is the sequence number passed to every
            // JPush call here.
            JPushInterface.deleteAlias(mContext, 1);
        }
    }

    public void setTagsAndAlias(String TagOrAlias) {
        if (havePush) {
            JPushInterface.getRegistrationID(mContext.getApplicationContext());
            JPushInterface.setAlias(mContext, 1, TagOrAlias);
            Set<String> tags = new HashSet<>();
            tags.add(TagOrAlias);
            JPushInterface.setTags(mContext, 1, tags);
        }

    }

    public void cleanTagsAndAlias(String TagOrAlias) {
        if (havePush) {
            JPushInterface.deleteAlias(mContext, 1);
            Set<String> tags = new HashSet<>();
            tags.add(TagOrAlias);
            JPushInterface.deleteTags(mContext, 1, tags);
            // After deleting the named tag, all remaining tags are cleared too.
            JPushInterface.cleanTags(mContext, 1);
        }
    }

}
