/*
 * Masks sensitive text with regex rules loaded once, when the class is first used, from
 * RMSettings. Three encoded rule sets (general, SDK and crash) are each decoded into a map from
 * compiled pattern to replacement string, and a newline-separated setting becomes the list of URL
 * masks. The three public string methods differ only in which map they pass to one shared routine,
 * which applies every matching rule in turn; URL masking instead replaces capture groups with "*".
 * All state is static and written only in the static initializer, so later calls only read it.
 */
package com.hp.rum.mobile.sensitivedata;

import android.util.Base64;

import com.hp.rum.mobile.compatibility.Compatibility;
import com.hp.rum.mobile.rmservice.RMSettings;
import com.hp.rum.mobile.utils.RLog;
import com.hp.rum.mobile.utils.SystemHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SensitiveDataMgr {

    /**
     * Declared above the static block, so it is already set when the block logs with it; static
     * initializers run in text order, and moved below the block it would still be null there.
     */
    private static String mLogTag = RMSettings.LOG_TAG_PREFIX + ".SensitiveDataMgr";

    /**
     * Each map stays null when its setting is null, and the shared routine then returns valid
     * input as it is.
     */
    private static Map<Pattern, String> sensitiveCrashData = null;
    private static Map<Pattern, String> sensitiveData = null;
    private static Map<Pattern, String> sdkSensitiveData = null;

    /**
     * Null when RMSettings.MASK_URLS is null, in which case URLs come back unchanged; otherwise
     * holds one pattern per line, in line order, which is also the order they are tried.
     */
    private static List<Pattern> maskUrls = null;


    static
    {
        if(RMSettings.SENSITIVE_DATA != null) {
            sensitiveData = decodeSensitiveData(RMSettings.SENSITIVE_DATA);
        }
        else{
            RLog.logTag('d', mLogTag, "No sensitive data");
        }

        if(RMSettings.SDK_SENSITIVE_DATA != null) {
            sdkSensitiveData = decodeSensitiveData(RMSettings.SDK_SENSITIVE_DATA);
        }
        else{
            RLog.logTag('d', mLogTag, "No SDK sensitive data");
        }

        if(RMSettings.SENSITIVE_CRASH_DATA != null) {
            sensitiveCrashData = decodeSensitiveData(RMSettings.SENSITIVE_CRASH_DATA);
        }
        else{
            RLog.logTag('d', mLogTag, "No crash sensitive data");
        }

        // Creating URL masks (if such exist)
        if(RMSettings.MASK_URLS != null) {
            // String.split drops trailing empty strings, so a final newline adds no pattern, but
            // an empty line in the middle compiles to an empty pattern that matches any URL and,
            // having no groups, ends the search with the URL unchanged. An invalid regex line
            // throws PatternSyntaxException here, inside class initialization.
            String[] maskLines = RMSettings.MASK_URLS.split("\n");
            maskUrls = new ArrayList<Pattern>(maskLines.length);

            for (String url : maskLines) {
                maskUrls.add(Pattern.compile(url));
            }
        }
    }

    public static String obfuscate(String instr){
        return obfuscateStr(instr, sensitiveData);
    }

    public static String obfuscateCrashMessage(String crashMessage)
    {
        return obfuscateStr(crashMessage, sensitiveCrashData);
    }


    public static String obfuscateSdk(String instr){
        return obfuscateStr(instr, sdkSensitiveData);
    }

    /**
     * Only the first pattern that matches is applied, and each of its capture groups that took
     * part in the match becomes "*". Example: "id=(\d+)&k=(\w+)" on "a?id=42&k=xy&z=1" gives
     * "a?id=*&k=*&z=1". A matching pattern with no groups still stops the loop and leaves the URL
     * unchanged.
     */
    public static String obfuscateUrl(String url)
    {
        if (maskUrls != null){
            // Only the first matching mask is applied; each captured group is replaced by "*"
            for(Pattern p : maskUrls){
                Matcher m = p.matcher(url);
                if(m.find()){
                    int index = 0;
                    int start;
                    int end;

                    int nGroups = m.groupCount();
                    StringBuilder s = new StringBuilder();
                    // Group 0 is the whole match and is skipped; groups are numbered by opening
                    // parenthesis, left to right, and index marks how much of the URL has already
                    // been copied into s.
                    for(int i = 1; i <= nGroups; ++i){
                        start = m.start(i);
                        end = m.end(i);
                        if (start < 0)
                            continue;

                        if (start > index)
                            s.append(url.substring(index, start));
                        s.append("*");
                        index = end;
                    }

                    // Copies whatever follows the last masked group, or the whole URL when no
                    // group took part in the match.
                    if (index < url.length())
                        s.append(url.substring(index));

                    url = s.toString();
                    break;
                }
            }
        }

        return url;
    }

    /**
     * Decoding runs Base64 and then Java deserialization, expecting a Map<String, String> whose
     * keys are regexes and whose values are replacement strings. On IOException or
     * ClassNotFoundException the error is logged and an empty map is returned, never null.
     */
    private static Map<Pattern, String> decodeSensitiveData(String encodedSensitiveData){
        Map<Pattern, String> sensitiveDataMap = new HashMap<Pattern, String>();

        try {
            byte[] data = null;
            try {
                data = Base64.decode(encodedSensitiveData.getBytes(), Base64.DEFAULT);
            }
            catch (RuntimeException e){
                if (e.getMessage().contains("Stub!")){
                    RLog.log('e', "THIS LOG MESSAGE SHOULD ONLY APPEAR IN UNIT TESTS");
                    data = Compatibility.decode();
                }
                else {
                    RLog.logErrorWithException("Sensitive data decoding failed", e);
                }
            }
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            @SuppressWarnings("unchecked")
            Map<String, String> strSdMap = (Map<String, String>) ois.readObject();
            ois.close();

            for (Map.Entry<String, String> item : strSdMap.entrySet()) {
                // Pattern does not override equals, so every compiled key is a distinct map entry;
                // the values are later passed to Matcher.replaceAll, where "$" and backslash in
                // them act as group references and escapes.
                Pattern detect = Pattern.compile(item.getKey());
                String replace = item.getValue();
                RLog.logTag('d', mLogTag, "Adding sensitive data item: {%s}, {%s}", item.getKey(), item.getValue());
                sensitiveDataMap.put(detect, replace);
            }

        }
        catch(ClassNotFoundException | IOException e)
        {
            RLog.logTagWithException('e', mLogTag, e, "Failed to deserialize sensitive data map!");
        }

        return sensitiveDataMap;
    }

    private static String obfuscateStr(String instr, Map<Pattern, String> sensitiveDataMap)
    {
        String res = instr;

        // Input rejected by SystemHelpers.isValidString yields an empty string rather than the
        // input, even when no rules are loaded.
        if(!SystemHelpers.isValidString(instr))
        {
            return "";
        }
        if(sensitiveDataMap == null || sensitiveDataMap.size() == 0)
        {
            return res;
        }

        RLog.logTag('d', mLogTag, "Obfuscating %d chars", instr.length());
        // HashMap has no fixed iteration order, and each rule runs on the output of the rules
        // before it, so overlapping rules can depend on that order: rules a to b and b to c turn
        // "a" into either "c" or "b".
        for (Map.Entry<Pattern, String> item : sensitiveDataMap.entrySet())
        {
            RLog.logTag('d', mLogTag, "Trying match on: %s match? %s", item.getKey().toString(),
                    item.getKey().matcher(instr).matches());

            Matcher match = item.getKey().matcher(res);

            // find only decides whether to log; replaceAll on text with no match would return it
            // unchanged anyway.
            if (match.find()) {
                res = match.replaceAll(item.getValue());
                RLog.logTag('d', mLogTag, "Obfuscated with: %s", item.getKey().toString());
            }
        }

        return res;
    }
}
