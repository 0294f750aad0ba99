/*
 * Shows one of three help sections, chosen by the "type" string extra, and picks that section's
 * pictures by language. onCreate first fills the shared paragraphs, each with an indent, and then
 * branches on the type: "1" shows the first section with the Wi-Fi and no-Wi-Fi pictures, "2"
 * shows the second with the question and Wi-Fi pictures, and any other value, including a missing
 * extra, shows the third with the video picture. Each picture has a Chinese resource and an "_en"
 * resource, chosen by AppConfig.isChineseLanguage(). The back icon finishes the activity.
 */
package com.tortetec.LuckyCam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortetec.base.BaseActivity;

import unnamed.AppConfig;

public class AppHelpActivity extends BaseActivity {

    private ImageView backButton;
    private TextView hint1Text;
    private TextView secondHint2Text;
    private TextView hint3Text;
    private TextView hint2Text;
    private TextView fileTitle;
    private RelativeLayout version1Layout;
    private RelativeLayout version2Layout;
    private RelativeLayout version3Layout;

    private ImageView hint2QuestionImage;
    private ImageView wifiHintImage2;
    private ImageView wifiHintImage3;
    private ImageView noWifiHintImage3;
    private ImageView videoHintImage;

    private String helpType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_help);
        Intent intent = getIntent();
        // The value is null when the extra is absent, and the branch below then sends it to the
        // third section.
        helpType = intent.getStringExtra("type");

        version1Layout = findViewById(R.id.show_version1);
        version2Layout = findViewById(R.id.show_version2);
        version3Layout = findViewById(R.id.show_version3);

        hint1Text = findViewById(R.id.hint1);
        secondHint2Text = findViewById(R.id.hint222);
        hint3Text = findViewById(R.id.hint3);
        // Eight spaces are put in front of each paragraph so that its first line starts indented.
        String blank="        ";

        hint1Text.setText(blank+getString(R.string.app_help1));
        secondHint2Text.setText(blank+getString(R.string.app_help12));
        hint3Text.setText(blank+getString(R.string.app_help13));

        hint2Text = findViewById(R.id.hint2);
        hint2Text.setText(blank+getString(R.string.app_help2));
        fileTitle = findViewById(R.id.file);

        hint2QuestionImage = findViewById(R.id.hint2_help_q1_iv);
        wifiHintImage2 = findViewById(R.id.hint2_help_wifi_iv);
        wifiHintImage3 = findViewById(R.id.hint3_help_wifi_iv);
        noWifiHintImage3 = findViewById(R.id.hint3_help_nowifi_iv);
        videoHintImage = findViewById(R.id.iv_hint);

        // Calling equals on the literal keeps a null helpType from throwing and lets it reach the
        // else branch.
        if("1".equals(helpType)){
            fileTitle.setText(getString(R.string.app_use1));
            // This method makes only one of the three section layouts visible, and the title set
            // just above names that section.
            version1Layout.setVisibility(View.VISIBLE);
            if (AppConfig.isChineseLanguage()){
                wifiHintImage3.setImageResource(R.mipmap.help_wifi);
                noWifiHintImage3.setImageResource(R.mipmap.help_nowifi);
            }else{
                wifiHintImage3.setImageResource(R.mipmap.help_wifi_en);
                noWifiHintImage3.setImageResource(R.mipmap.help_nowifi_en);
            }
        }else if("2".equals(helpType)){
            fileTitle.setText(getString(R.string.app_use2));
            version2Layout.setVisibility(View.VISIBLE);
            if (AppConfig.isChineseLanguage()){
                hint2QuestionImage.setImageResource(R.mipmap.help_q1);
                wifiHintImage2.setImageResource(R.mipmap.help_wifi);
            }else{
                hint2QuestionImage.setImageResource(R.mipmap.help_q1_en);
                wifiHintImage2.setImageResource(R.mipmap.help_wifi_en);
            }
        }else{
            // This is the fallback for every type other than "1" and "2", for example "3", an
            // unknown string or null.
            fileTitle.setText(getString(R.string.app_use3));
            version3Layout.setVisibility(View.VISIBLE);
            if (AppConfig.isChineseLanguage()){
                videoHintImage.setImageResource(R.mipmap.help_video);
            }else{
                videoHintImage.setImageResource(R.mipmap.help_video_en);
            }
        }
        backButton = findViewById(R.id.iv_back_normal);
        // The back icon only finishes this screen, so the user returns to the screen that started
        // it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelpActivity.this.finish();
            }
        });
    }
}
