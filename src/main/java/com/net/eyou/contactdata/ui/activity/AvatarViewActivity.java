/*
 * Shows a contact's avatar full screen on a swipe-back screen. A caller starts it through
 * actionViewAvatar, which packs the two URLs, display name and email into intent extras. onCreate
 * reads those extras back and hands the image to Glide. When the large URL is blank, a text avatar
 * built from the email and display name is shown instead. Tapping the image closes the screen.
 */
package com.net.eyou.contactdata.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.net.eyou.contactdata.R;

import java.io.File;

import net.cynefen.ares.framework.base.BaseSwipeBackActivity;
import net.cynefen.ares.framework.view.CircleImageView;
import net.cynefen.ares.framework.view.TextDrawable;
import net.cynefen.ares.framework.view.TouchImageView;

import org.apache.commons.lang3.StringUtils;

public class AvatarViewActivity extends BaseSwipeBackActivity
{

    //头像地址
    public static final String EXTRA_KEY_AVATAR_URL = "extra_key_avatar_url";
    //小头像地址
    public static final String EXTRA_KEY_AVATAR_URL_S = "extra_key_avatar_url_s";
    //显示名
    public static final String EXTRA_KEY_AVATAR_DISPLAY_NAME = "extra_key_avatar_display_name";
    //Email
    public static final String EXTRA_KEY_AVATAR_EMAIL = "extra_key_avatar_email";
    private TouchImageView avatarView;
    private boolean bigAvatarLoaded;
    private String avatarUrl; // 头像大图
    private String avatarUrl_s; // 小头像
    private String email; // 邮箱，用于设置TextDrawable
    private String displayName; // 显示名，用于设置TextDrawable


    /**
     * The small URL comes before the large one in the arguments, unlike the order in which the
     * extras are put, so swapping them at a call site would load the thumbnail as the full image.
     */
    public static void actionViewAvatar(Activity context,
                                        String avatarUrl_s,
                                        String avatarUrl,
                                        String displayName,
                                        String email)
    {
        Intent intent = new Intent(context, AvatarViewActivity.class);
        intent.putExtra(EXTRA_KEY_AVATAR_URL, avatarUrl);
        intent.putExtra(EXTRA_KEY_AVATAR_URL_S, avatarUrl_s);
        intent.putExtra(EXTRA_KEY_AVATAR_DISPLAY_NAME, displayName);
        intent.putExtra(EXTRA_KEY_AVATAR_EMAIL, email);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_view);
        setSwipeBack();
        avatarView = findViewById(R.id.avatar_view);
        // Any extra the caller did not set comes back null. Only avatarUrl is checked before use;
        // email and displayName go straight to the text drawable.
        avatarUrl = getIntent().getStringExtra(EXTRA_KEY_AVATAR_URL);
        avatarUrl_s = getIntent().getStringExtra(EXTRA_KEY_AVATAR_URL_S);
        displayName = getIntent().getStringExtra(EXTRA_KEY_AVATAR_DISPLAY_NAME);
        email = getIntent().getStringExtra(EXTRA_KEY_AVATAR_EMAIL);
        // A tap anywhere on the image finishes the activity and returns to the caller.
        avatarView.setOnClickListener(new View.OnClickListener()
                             {
                                 @Override public void onClick(View v)
                                 {
                                     AvatarViewActivity.this.finish();
                                 }
                             }
        );


        //没有头像地址时显示文字头像
        if(StringUtils.isBlank(avatarUrl))
        {
            // isBlank treats null, empty and whitespace-only URLs alike, so an avatarUrl of "  "
            // also lands here and shows the text avatar as Glide's placeholder.
            TextDrawable textDrawable = CircleImageView.createTextDrawable(email, displayName);
            Glide.with(this).load("")
                    .placeholder(textDrawable)
                    .into(avatarView);
        }
        else
        {
            // Glide binds the request to this activity's lifecycle, so loading stops once the
            // screen is destroyed.
            Glide.with(this).load(avatarUrl)
                    .into(avatarView);
        }

    }

    /**
     * Both lifecycle overrides only call through to the base class.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }


    private void displayImage(File imageFile, ImageView avatarView)
    {
    }


}
