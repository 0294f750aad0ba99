/*
 * Builds the paired display-name and key lists that the settings screens offer for each camera
 * option. loadOptions clears the shared static lists and fetches a map from SettingsStore, keyed
 * by setting id, whose values are ordered maps of option key to device label. For each id it
 * rewrites the label into localized text, then appends the label and its key at the same index of
 * that id's lists. When the map is null or empty it falls back to hard-coded defaults for some
 * options. Either way it then rebuilds the fixed quality, color, sharpness, white-balance and
 * toggle lists and hands the resolution lists to MediaItemStore, while formatValue turns
 * number-plus-unit labels into localized text.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.tortetec.LuckyCam.MyApp;
import com.tortetec.LuckyCam.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设置项的显示名称与对应键值列表
 * name 是根据设备返回的值展示的内容，如果有需要则替换
 */
public class CameraOptions {
    /**
     * Static lists shared by every instance. Each ...Names list holds what the user sees, and the
     * matching ...Keys or ...Values list holds, at the same position, the key for it. The lists
     * created here are cleared and refilled by loadOptions, so the list objects stay the same.
     * Those declared without an initializer, and whiteBalanceValues, stay null until
     * initDefaultOptions first runs, which happens only at the end of loadOptions.
     */
    public static List<String> audioOnlyNames,whiteBalanceNames,strengthNames,strengthValues,colorNames,colorValues,
            qualityNames,qualityValues,
            toggleNames,toggleValues,
            pictureSizes = new ArrayList<>(),//照片
            pictureSizeKeys = new ArrayList<>(),
    // 视频
    resolutionNames = new ArrayList<>(),
            resolutionKeys = new ArrayList<>(),
            audioNames = new ArrayList<>(),
            audioKeys = new ArrayList<>(),
            loopRecordNames = new ArrayList<>(),
            loopRecordKeys = new ArrayList<>(),
            sharpnessNames = new ArrayList<>(),
            sharpnessKeys = new ArrayList<>(),
            exposureNames = new ArrayList<>(),
            exposureKeys = new ArrayList<>(),
            isoNames = new ArrayList<>(),
            isoKeys = new ArrayList<>(),
            focusNames = new ArrayList<>(),
            focusKeys = new ArrayList<>(),
            meteringNames = new ArrayList<>(),
            meteringKeys = new ArrayList<>(),
            noiseReductionNames = new ArrayList<>(),
            noiseReductionKeys = new ArrayList<>(),
            antiShakeNames = new ArrayList<>(),
            antiShakeKeys = new ArrayList<>(),
            autoShutdownNames = new ArrayList<>(),
            autoShutdownKeys = new ArrayList<>(),
            whiteBalanceValues ,
    languageNames=new ArrayList<>(),
            languageKeys=new ArrayList<>(),
    videoStandardNames=new ArrayList<>(),
            videoStandardKeys=new ArrayList<>(),
    presetNames=new ArrayList<>(),
            presetKeys=new ArrayList<>(),
    oneShotNames=new ArrayList<>(),
            oneShotKeys=new ArrayList<>(),
    timelapseNames=new ArrayList<>(),
            timelapseKeys=new ArrayList<>(),
    dualRecordNames=new ArrayList<>(),
            dualRecordKeys=new ArrayList<>(),
    videoQualityNames=new ArrayList<>(),
            videoQualityKeys=new ArrayList<>(),
    frameIntervalNames=new ArrayList<>(),
            frameIntervalKeys=new ArrayList<>(),
    recordIntervalNames=new ArrayList<>(),
            recordIntervalKeys=new ArrayList<>(),
    delayedShotNames=new ArrayList<>(),
            delayedShotKeys=new ArrayList<>(),
    flipScreenNames=new ArrayList<>(),
            flipScreenKeys=new ArrayList<>(),
    startupSoundNames=new ArrayList<>(),
            startupSoundKeys=new ArrayList<>(),
    startupSoundLevelNames=new ArrayList<>(),
            startupSoundLevelKeys=new ArrayList<>();

    /**
     * Tag for the log lines written while loading settings and when the settings fetch fails.
     */
    String logTag = "ProfileItem";
    /**
     * Last map fetched from SettingsStore: setting id to a LinkedHashMap of option key to device
     * label. It starts empty, so if the first fetch throws, the defaults branch of loadOptions
     * runs.
     */
    Map<String, Object> settingsMap = new HashMap<>();

    /**
     * Compiles the pattern on each call; callers use matches(), so the whole value must fit the
     * pattern, not just a part of it.
     */
    private Matcher matcherFor(String pattern, String value) {
        return Pattern.compile(pattern).matcher(value);
    }

    /**
     * Turns a device label into localized text, choosing the rule by param[0], one of the
     * FormatMode constants; a label that fits no rule comes back unchanged rather than as null.
     * FORMAT_COUNT also reads param[1], the setting id, so it must be called with two arguments,
     * while FORMAT_TIME reads only the first.
     */
    private String formatValue(String value, Object... param) {
        String result = value;
        switch ((int) param[0]) {
            case 0:
                // The label must be digits followed by non-digits with nothing else, e.g. 5MIN
                // splits into 5 and MIN; a label such as OFF, or one starting with a letter, fails
                // and is returned as given.
                Matcher matcher = matcherFor("(\\d+)(\\D+)", value);
                if (matcher.matches()) {
                    if (!TextUtils.isEmpty(matcher.group(2))) {
                        String unit = null;
                        // Only the suffixes MIN, SEC, H and MS are recognized; any other suffix
                        // leaves unit null and the label is returned as given. MS returns at once
                        // with a rate: 200MS gives 1000 / 200 = 5 in the fps string, and the
                        // division is integer, so 300MS gives 3.
                        if ("MIN".equals(matcher.group(2))) {
                            //分
                            unit = MyApp.getAppContext().getString(R.string.min);
                        } else if ("SEC".equals(matcher.group(2))) {
                            //秒
                            unit = MyApp.getAppContext().getString(R.string.time);
                        } else if ("H".equals(matcher.group(2))) {
                            //时
                            unit = MyApp.getAppContext().getString(R.string.hour);
                        } else if ("MS".equals(matcher.group(2))) {
                            //ms
                            int time = Integer.parseInt(matcher.group(1));
                            //间隔毫秒数换算为帧率
                            return String.format(MyApp.getAppContext().getString(R.string.fps), 1000 / time);
                        }
                        // The unit resource is used as a format pattern with the number text as
                        // its argument, e.g. 5MIN becomes the min string filled with 5.
                        if (!TextUtils.isEmpty(unit)) {
                            result = String.format(unit, matcher.group(1));
                        }

                    }
                }
                break;
            case 1:
                // Here the whole label must be digits only, e.g. 10; param[1] then picks which
                // unit string the number is shown with.
                Matcher matcher1 = matcherFor("\\d+", value);
                if (matcher1.matches()) {
                    if (!TextUtils.isEmpty((String) param[1])) {
                        String unit = null;
                        // The setting id passed by the caller chooses the unit: the 9967 case of
                        // loadOptions gets the fps string and the 9988 case gets the shot string;
                        // any other id leaves the label unchanged.
                        if ("9967".equals((String) param[1])) {
                            unit = MyApp.getAppContext().getString(R.string.fps);
                        } else if ("9988".equals((String) param[1])) {
                            unit = MyApp.getAppContext().getString(R.string.shot);
                        }
                        if (!TextUtils.isEmpty(unit)) {
                            result = String.format(unit, matcher1.group(0));
                        }
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Rebuilds the option lists that never come from the device, assigning fresh ArrayList objects
     * on each call instead of clearing, so a reference taken earlier keeps pointing at the old
     * list. Values are the index strings from 0 upward in name order, so position n of a names
     * list pairs with the string n.
     */
    private void initDefaultOptions() {
        // 画质
        qualityNames = new ArrayList<>();
        qualityNames.add(MyApp.getAppContext().getString(R.string.add_set_better));
        qualityNames.add(MyApp.getAppContext().getString(R.string.add_set_stadarnd));
        qualityNames.add(MyApp.getAppContext().getString(R.string.add_set_encomy));
        qualityValues = new ArrayList<>();
        qualityValues.add("0");
        qualityValues.add("1");
        qualityValues.add("2");

        // 色彩
        colorNames=new ArrayList<>();
        colorNames.add(MyApp.getAppContext().getString(R.string.add_set_color));
        colorNames.add(MyApp.getAppContext().getString(R.string.add_set_day_night));
        colorNames.add(MyApp.getAppContext().getString(R.string.add_set_sepia));
        colorValues = new ArrayList<>();
        colorValues.add("0");
        colorValues.add("1");
        colorValues.add("2");

        // 锐度
        strengthNames=new ArrayList<>();
        strengthNames.add(MyApp.getAppContext().getString(R.string.add_set_stong));
        strengthNames.add(MyApp.getAppContext().getString(R.string.add_set_stadarnd));
        strengthNames.add(MyApp.getAppContext().getString(R.string.add_set_soft));
        strengthValues = new ArrayList<>();
        strengthValues.add("0");
        strengthValues.add("1");
        strengthValues.add("2");

        // 白平衡
        whiteBalanceNames=new ArrayList<>();
        whiteBalanceNames.add(MyApp.getAppContext().getString(R.string.add_set_autio));
        whiteBalanceNames.add(MyApp.getAppContext().getString(R.string.add_set_day_light));
        whiteBalanceNames.add(MyApp.getAppContext().getString(R.string.add_set_cloudy));
        whiteBalanceNames.add(MyApp.getAppContext().getString(R.string.add_set_tungsten));
        whiteBalanceNames.add(MyApp.getAppContext().getString(R.string.add_set_fluo));
        // The key list paired with whiteBalanceNames, five entries for five names.
        whiteBalanceValues=new ArrayList<>();
        whiteBalanceValues.add("0");
        whiteBalanceValues.add("1");
        whiteBalanceValues.add("2");
        whiteBalanceValues.add("3");
        whiteBalanceValues.add("4");

        // 开关两个值[0,1]
        toggleNames=new ArrayList<>();
        toggleNames.add(MyApp.getAppContext().getString(R.string.add_set_close));
        toggleNames.add(MyApp.getAppContext().getString(R.string.set_open));
        toggleValues = new ArrayList<>();
        toggleValues.add("0");
        toggleValues.add("1");

        // A single entry with no paired values list.
        audioOnlyNames=new ArrayList<>();
        audioOnlyNames.add(MyApp.getAppContext().getString(R.string.add_set_only_autio));
    }

    /**
     * Refills every device-driven list from SettingsStore and then the fixed lists; the lists from
     * initDefaultOptions are null until the first call finishes. Calling it again reloads, and the
     * clearing at the start keeps a second call from appending duplicates.
     */
    public void loadOptions() {
        try {
            //加载设置项之前先清空List对象
            videoQualityNames.clear();
            videoQualityKeys.clear();

            frameIntervalNames.clear();
            frameIntervalKeys.clear();

            recordIntervalNames.clear();
            recordIntervalKeys.clear();

            delayedShotNames.clear();
            delayedShotKeys.clear();

            pictureSizes.clear();//照片
            pictureSizeKeys.clear();

            // 视频
            resolutionNames.clear();
            resolutionKeys.clear();
            loopRecordNames.clear();
            loopRecordKeys.clear();
            audioNames.clear();
            audioKeys.clear();

            sharpnessNames.clear();
            sharpnessKeys.clear();
            exposureNames.clear();
            exposureKeys.clear();
            isoNames.clear();
            isoKeys.clear();
            focusNames.clear();
            focusKeys.clear();
            meteringNames.clear();
            meteringKeys.clear();
            noiseReductionNames.clear();
            noiseReductionKeys.clear();
            antiShakeNames.clear();
            antiShakeKeys.clear();
            autoShutdownNames.clear();
            autoShutdownKeys.clear();
            languageNames.clear();
            languageKeys.clear();
            videoStandardNames.clear();
            videoStandardKeys.clear();
            presetNames.clear();
            presetKeys.clear();
            oneShotNames.clear();
            oneShotKeys.clear();
            timelapseNames.clear();
            timelapseKeys.clear();
            dualRecordNames.clear();
            dualRecordKeys.clear();

            flipScreenNames.clear();
            flipScreenKeys.clear();

            startupSoundNames.clear();
            startupSoundKeys.clear();

            startupSoundLevelNames.clear();
            startupSoundLevelKeys.clear();


            //获取设置项
            settingsMap = SettingsStore.getSettings();

        } catch (Exception e) {
            Log.e(logTag, "3031异常:" + e.toString());
            e.printStackTrace();

        }


        // A null or empty map selects the built-in defaults. They fill only the picture size, loop
        // record, noise reduction, exposure, auto shutdown, language and video standard lists.
        // Every other device list stays empty, including the resolution lists passed to
        // MediaItemStore later.
        if (null == settingsMap || settingsMap.size() == 0) {
            //设置默认值
            // 照片
            pictureSizes.add("12M");
            pictureSizes.add("10M");
            pictureSizes.add("8M");
            pictureSizes.add("5M");
            pictureSizes.add("3M");
            pictureSizes.add("2MHD");
            pictureSizes.add("VGA");
            pictureSizes.add("1M");
            // Keys are the positions of the names above as strings, 0 to 7 for eight sizes.
            pictureSizeKeys.add("0");
            pictureSizeKeys.add("1");
            pictureSizeKeys.add("2");
            pictureSizeKeys.add("3");
            pictureSizeKeys.add("4");
            pictureSizeKeys.add("5");
            pictureSizeKeys.add("6");
            pictureSizeKeys.add("7");



            // 循环录像
            loopRecordNames.add(MyApp.getAppContext().getString(R.string.add_set_close));
            loopRecordNames.add(MyApp.getAppContext().getString(R.string.th_min));
            loopRecordNames.add(MyApp.getAppContext().getString(R.string.five_min));
            loopRecordNames.add(MyApp.getAppContext().getString(R.string.ten_min));
            // Keys 0 to 3 follow the four names, so 0 is the close text; the auto shutdown
            // defaults below use the same names and keys.
            loopRecordKeys.add("0");
            loopRecordKeys.add("1");
            loopRecordKeys.add("2");
            loopRecordKeys.add("3");

            // 降噪
            noiseReductionNames.add(MyApp.getAppContext().getString(R.string.add_set_close));
            noiseReductionNames.add(MyApp.getAppContext().getString(R.string.low));
            noiseReductionNames.add(MyApp.getAppContext().getString(R.string.med));
            noiseReductionNames.add(MyApp.getAppContext().getString(R.string.high));
            noiseReductionKeys.add("0");
            noiseReductionKeys.add("1");
            noiseReductionKeys.add("2");
            noiseReductionKeys.add("3");

            // 曝光补偿
            exposureNames.add("+2.0");
            exposureNames.add("+5/3");
            exposureNames.add("+4/3");
            exposureNames.add("+1.0");
            exposureNames.add("+2/3");
            exposureNames.add("+1/3");
            exposureNames.add("+0");
            exposureNames.add("-1/3");
            exposureNames.add("-2/3");
            exposureNames.add("-1.0");
            exposureNames.add("-4/3");
            exposureNames.add("-5/3");
            exposureNames.add("-2.0");
            exposureKeys.add("0");
            exposureKeys.add("1");
            exposureKeys.add("2");
            exposureKeys.add("3");
            exposureKeys.add("4");
            exposureKeys.add("5");
            exposureKeys.add("6");
            exposureKeys.add("7");
            exposureKeys.add("8");
            exposureKeys.add("9");
            exposureKeys.add("10");
            exposureKeys.add("11");
            exposureKeys.add("12");

            // 自动关机
            autoShutdownNames.add(MyApp.getAppContext().getString(R.string.add_set_close));
            autoShutdownNames.add(MyApp.getAppContext().getString(R.string.th_min));
            autoShutdownNames.add(MyApp.getAppContext().getString(R.string.five_min));
            autoShutdownNames.add(MyApp.getAppContext().getString(R.string.ten_min));
            autoShutdownKeys.add("0");
            autoShutdownKeys.add("1");
            autoShutdownKeys.add("2");
            autoShutdownKeys.add("3");

            //语言
            languageNames.add("English");
            languageNames.add("Français");
            languageNames.add("Español");
            languageNames.add("Português");
            languageNames.add("Deutsch");
            languageNames.add("Italiano");
            languageNames.add("简体中文");
            languageNames.add("繁体中文");
            languageNames.add("Русский");
            languageNames.add("日本語");
            // Keys 0 to 9 follow the name order above, so key 6 is 简体中文.
            languageKeys.add("0");
            languageKeys.add("1");
            languageKeys.add("2");
            languageKeys.add("3");
            languageKeys.add("4");
            languageKeys.add("5");
            languageKeys.add("6");
            languageKeys.add("7");
            languageKeys.add("8");
            languageKeys.add("9");

            //视频格式
            videoStandardNames.add("NTSC");
            videoStandardNames.add("PAL");
            videoStandardKeys.add("0");
            videoStandardKeys.add("1");

        } else {
            // Each outer key is a setting id, and its value must be a LinkedHashMap of option key
            // to label or the cast throws. The outer iteration order does not affect the result,
            // since each id fills only its own lists. The inner LinkedHashMap keeps insertion
            // order, so options appear in the order the map was built.
            for (String key : settingsMap.keySet()) {
                LinkedHashMap subMap = (LinkedHashMap) settingsMap.get(key);
                for (String v : (Set<String>) subMap.keySet()) {
                    // Every case below adds the name and its key in one step, so a name and its
                    // key always share an index; ids not listed in the switch are skipped.
                    String value = (String) subMap.get(v);
                    String result;
                    Log.e(logTag, v+"  "+value);
                    switch (key) {

                        // Picture sizes are taken verbatim, and so are the labels of ids 2004,
                        // 2006, 2012, 2002, 2007, 2008, 3009, 9963 and 9987 below.
                        case "1002"://照片分辨率
                            pictureSizes.add(value);
                            pictureSizeKeys.add((String) v);
                            break;


                        case "2003"://循环录像
                            // OFF labels are replaced with the localized close text before
                            // formatting, while time labels such as 3MIN go through the
                            // FORMAT_TIME rule of formatValue.
                            if (value.contains("OFF")) {
                                value = MyApp.getAppContext().getString(R.string.add_set_close);
                            }
                            result = formatValue(value, FormatMode.FORMAT_TIME);
                            // formatValue returns its input when nothing matches, so this check
                            // only guards against an empty result.
                            if (!TextUtils.isEmpty(result)) value = result;
                            loopRecordNames.add(value);
                            loopRecordKeys.add((String) v);

                            break;
                        case "2004":
                            sharpnessNames.add(value);
                            sharpnessKeys.add((String) v);
                            break;

                        case "2005"://曝光补偿
                            // Each check tests the output of the ones before, so the last pattern
                            // a label contains wins. For example, a label with +1.6 becomes +5/3,
                            // which none of the later patterns occur in, and one with 0.0 becomes
                            // +0.0.
                            if (value.contains("+2.0")) {
                                value = "+2.0";
                            }
                            if (value.contains("+1.6")) {
                                value = "+5/3";
                            }
                            if (value.contains("+1.3")) {
                                value = "+4/3";
                            }
                            if (value.contains("+1.0")) {
                                value = "+1.0";
                            }
                            if (value.contains("+0.6")) {
                                value = "+2/3";
                            }
                            if (value.contains("+0.3")) {
                                value = "+1/3";
                            }
                            if (value.contains("0.0")) {
                                value = "+0.0";
                            }
                            if (value.contains("-0.3")) {
                                value = "-1/3";
                            }
                            if (value.contains("-0.6")) {
                                value = "-2/3";
                            }
                            if (value.contains("-1.0")) {
                                value = "-1.0";
                            }
                            if (value.contains("-1.3")) {
                                value = "-4/3";
                            }
                            if (value.contains("-1.6")) {
                                value = "-5/3";
                            }
                            if (value.contains("-2.0")) {
                                value = "-2.0";
                            }
                            exposureNames.add(value);
                            exposureKeys.add((String) v);
                            break;
                        case "2006":
                            isoNames.add(value);
                            isoKeys.add((String) v);
                            break;

                        case "2011": //降噪
                            // Both MED and MID map to the medium text; as in the other cases, a
                            // later check overrides an earlier one when a label contains more than
                            // one pattern.
                            if (value.contains("OFF")) {
                                value = MyApp.getAppContext().getString(R.string.add_set_close);
                            }
                            if (value.contains("HIGH")) {
                                value = MyApp.getAppContext().getString(R.string.high);
                            }
                            if (value.contains("MED")) {
                                value = MyApp.getAppContext().getString(R.string.med);
                            }
                            if (value.contains("MID")) {
                                value = MyApp.getAppContext().getString(R.string.med);
                            }
                            if (value.contains("LOW")) {
                                value = MyApp.getAppContext().getString(R.string.low);
                            }
                            noiseReductionNames.add(value);
                            noiseReductionKeys.add((String) v);
                            break;
                        case "2012":

                            antiShakeNames.add(value);
                            antiShakeKeys.add((String) v);
                            break;
                        // These are the lists handed to MediaItemStore at the end of loadOptions.
                        case "2002": //视频分辨率
                            resolutionNames.add(value);
                            resolutionKeys.add((String) v);
                            Log.e("分辨率Index", resolutionKeys.toString());
                            break;
                        case "2007":
                            focusNames.add(value);
                            focusKeys.add((String) v);
                            break;
                        case "2008":
                            meteringNames.add(value);
                            meteringKeys.add((String) v);
                            break;

                        case "3007"://定时关机
                            // Plain OFF and ON become the close and open texts; other labels such
                            // as 10MIN are passed to formatValue for a localized duration.
                            if (value.contains("OFF")) {
                                value = MyApp.getAppContext().getString(R.string.add_set_close);
                            }
                            if (value.contains("ON")) {
                                value = MyApp.getAppContext().getString(R.string.set_open);
                            }
                            result = formatValue(value, FormatMode.FORMAT_TIME);
                            if (!TextUtils.isEmpty(result)) value = result;
                            autoShutdownNames.add(value);
                            autoShutdownKeys.add((String) v);
                            Log.e("定时关机", autoShutdownNames.toString());
                            break;
                       case "3008"://语言
                            // Device language codes are matched as substrings and mapped to each
                            // language's own name; the checks run in order on the current value,
                            // so the last code a label contains decides the name.
                            if (value.contains("SC")) {
                                value = "简体中文";
                            }
                            if (value.contains("TC")) {
                                value = "繁体中文";
                            }
                            if (value.contains("EN")) {
                                value = "English";
                            }
                            if (value.contains("FR")) {
                                value = "Français";
                            }
                            if (value.contains("DE")) {
                                value = "Deutsch";
                            }
                            if (value.contains("ES")) {
                                value = "Español";
                            }
                            if (value.contains("JP")) {
                                value = "日本語";
                            }
                            if (value.contains("IT")) {
                                value = "Italiano";
                            }
                            if (value.contains("KR")) {
                                value = "Korean";
                            }
                            if (value.contains("PO")) {
                                value = "Português";
                            }
                            if (value.contains("RU")) {
                                value = "Русский";
                            }
                            if (value.contains("PL")) {
                                value = "Polski";
                            }
                            if (value.contains("NL")) {
                                value = "Nelerlands";
                            }
                            if (value.contains("CZ")) {
                                value = "Cesky";
                            }
                            if (value.contains("SWE")) {
                                value = "Svenska";
                            }
                            if (value.contains("TH")) {
                                value = "ไทย";
                            }
                            if (value.contains("HU")) {
                                value = "Hungarian";
                            }
                            if (value.contains("RO")) {
                                value = "Romanian";
                            }
                            if (value.contains("VN")) {
                                value = "Tiếng Việt";
                            }
                            languageNames.add(value);
                            languageKeys.add((String) v);
                            break;
                        case "3009"://视频格式
                            videoStandardNames.add(value);
                            videoStandardKeys.add((String) v);
                            break;
                        case "3028"://双录
                            // Each matching layout code replaces the label with a localized
                            // description, checked in the order written.
                            if (value.contains("1T1F")) {
                                value = MyApp.getAppContext().getString(R.string.before_full);
                            }
                            if (value.contains("2T2F")) {
                                value = MyApp.getAppContext().getString(R.string.last_full);
                            }
                            if (value.contains("1T1B2S")) {
                                value = MyApp.getAppContext().getString(R.string.before_big);
                            }
                            if (value.contains("1T1S2B")) {
                                value = MyApp.getAppContext().getString(R.string.before_small);
                            }
                            if (value.contains("3T3F")) {
                                value = MyApp.getAppContext().getString(R.string.incar_big);

                            }
                            if (value.contains("1T1B")) {
                                value = MyApp.getAppContext().getString(R.string.only_before_big);
                            }
                            dualRecordNames.add(value);
                            dualRecordKeys.add((String) v);
                            // Any entry for this id sets the app-wide MyApp.recording flag, which
                            // loadOptions never resets.
                            MyApp.recording = true;
                            Log.e("双录2",dualRecordKeys.toString());
                            break;

                        case "3101":
                            // Uses the same ON/OFF and HIGH/MED/MID/LOW mapping as noise
                            // reduction, but fills the video quality lists.
                            if (value.contains("OFF")) {
                                value = MyApp.getAppContext().getString(R.string.add_set_close);
                            }
                            if (value.contains("ON")) {
                                value = MyApp.getAppContext().getString(R.string.set_open);
                            }
                            if (value.contains("HIGH")) {
                                value = MyApp.getAppContext().getString(R.string.high);
                            }
                            if (value.contains("MED")) {
                                value = MyApp.getAppContext().getString(R.string.med);
                            }
                            if (value.contains("MID")) {
                                value = MyApp.getAppContext().getString(R.string.med);
                            }
                            if (value.contains("LOW")) {
                                value = MyApp.getAppContext().getString(R.string.low);
                            }
                            videoQualityNames.add(value);
                            videoQualityKeys.add((String) v);
                            break;

                        case "9990":
                            // Only labels containing Auto are localized; all others are shown as
                            // the device sends them.
                            if (value.contains("Auto")) {
                                value = MyApp.getAppContext().getString(R.string.add_set_autio);
                            }
                            audioNames.add(value);
                            audioKeys.add((String) v);
                            break;
                        case "9963":
                            delayedShotNames.add(value);
                            delayedShotKeys.add((String) v);
                            break;
                        case "9967":
                            if (value.contains("OFF")) {
                                value = MyApp.getAppContext().getString(R.string.add_set_close);
                            }
                            // MS labels are millisecond intervals and go through FORMAT_TIME, e.g.
                            // 500MS shows as 2 in the fps string. Other labels go through
                            // FORMAT_COUNT with this id, so a bare number such as 30 gets the fps
                            // string, and a label that is not digits only is left as it is.
                            if (value.contains("MS")) {
                                result = formatValue(value, FormatMode.FORMAT_TIME);
                                if (!TextUtils.isEmpty(result)) value = result;
                            } else {
                                result = formatValue(value, FormatMode.FORMAT_COUNT, "9967");
                                if (!TextUtils.isEmpty(result)) value = result;
                            }
                            frameIntervalNames.add(value);
                            frameIntervalKeys.add((String) v);
                            break;
                        case "9968":
                            if (value.contains("OFF")) {
                                value = MyApp.getAppContext().getString(R.string.add_set_close);
                            }
                            // Other time labels use FORMAT_TIME, e.g. 1H becomes the hour text
                            // filled with 1.
                            result = formatValue(value, FormatMode.FORMAT_TIME);
                            if (!TextUtils.isEmpty(result)) value = result;
                            recordIntervalNames.add(value);
                            recordIntervalKeys.add((String) v);

                            break;
                        case "9989":
                            if (value.contains("OFF")) {
                                value = MyApp.getAppContext().getString(R.string.add_set_close);
                            }
                            result = formatValue(value, FormatMode.FORMAT_TIME);
                            if (!TextUtils.isEmpty(result)) value = result;
                            timelapseNames.add(value);
                            timelapseKeys.add((String) v);
                            break;
                        case "9988"://单屏连拍
                            // OFF here becomes the one-shot text rather than the close text; a
                            // bare count such as 3 is then shown with the shot string.
                            if (value.contains("OFF")) {
                                value = MyApp.getAppContext().getString(R.string.add_set_one_shot);
                            }
                            result = formatValue(value, FormatMode.FORMAT_COUNT, "9988");
                            if (!TextUtils.isEmpty(result)) value = result;
                            oneShotNames.add(value);
                            oneShotKeys.add((String) v);
                            break;

                        case "9987":
                            presetNames.add(value);
                            presetKeys.add((String) v);
                            break;

                        case "9984"://镜像翻转
                            // Each DIR_ code becomes its localized flip description; labels with
                            // none of them are kept as received.
                            if (value.contains("DIR_NONE")) {
                                value = MyApp.getAppContext().getString(R.string.flip_screen_none);
                            }
                            if (value.contains("DIR_MIRRORX")) {
                                value = MyApp.getAppContext().getString(R.string.flip_screen_mirrorx);
                            }
                            if (value.contains("DIR_MIRRORY")) {
                                value = MyApp.getAppContext().getString(R.string.flip_screen_mirrory);
                            }
                            if (value.contains("DIR_MIRRORY")) {
                                value = MyApp.getAppContext().getString(R.string.flip_screen_mirrory);
                            }
                            flipScreenNames.add(value);
                            flipScreenKeys.add((String) v);
                            break;
                        case "9955"://启动声音
                            // ON and OFF map to their own startup sound texts rather than the
                            // general open and close strings.
                            if (value.contains("ON")) {
                                value = MyApp.getAppContext().getString(R.string.startup_sound_on);
                            }
                            if (value.contains("OFF")) {
                                value = MyApp.getAppContext().getString(R.string.startup_sound_off);
                            }
                            startupSoundNames.add(value);
                            startupSoundKeys.add((String) v);
                            break;
                        case "9952"://启动声音级别
                            if (value.contains("HIGH")) {
                                value = MyApp.getAppContext().getString(R.string.high);
                            }
                            if (value.contains("MED")) {
                                value = MyApp.getAppContext().getString(R.string.med);
                            }
                            if (value.contains("MID")) {
                                value = MyApp.getAppContext().getString(R.string.med);
                            }
                            if (value.contains("LOW")) {
                                value = MyApp.getAppContext().getString(R.string.low);
                            }
                            // OFF is checked last, so it overrides any level text a label might
                            // also contain.
                            if (value.contains("OFF")) {
                                value = MyApp.getAppContext().getString(R.string.startup_sound_off);
                            }

                            startupSoundLevelNames.add(value);
                            startupSoundLevelKeys.add((String) v);
                            break;
                    }

                }
            }
        }
        // Runs after either branch on every load, so the fixed lists are rebuilt each time and are
        // set once loadOptions returns without throwing.
        initDefaultOptions();
        // Hands over the shared static lists; in the defaults branch both are empty.
        MediaItemStore.getInstance().setResolutions(resolutionNames, resolutionKeys);
        Log.e("语言",languageNames.toString());
        Log.e("拍照",pictureSizes.toString());
        Log.e("循环录像",loopRecordNames.toString());
    }


    /**
     * Modes for the first parameter of formatValue: FORMAT_TIME parses a number with a unit
     * suffix, FORMAT_COUNT a bare number shown with a unit chosen by setting id.
     */
    public static interface  FormatMode {
        public static final int FORMAT_TIME = 0;
        public static final int FORMAT_COUNT = 1;
    }
}
