/*
 * Parses an HTML directory listing into update-file descriptions and picks the newest usable APK
 * or H5 package. parseUpdateFiles uses the nginx parser when the page has a pre element and the
 * Apache table parser otherwise. Both pass each link to doParse, which accepts only names of the
 * form prefix-version-time or prefix-version-flag-time. Results are keyed by Version in a TreeMap
 * sorted newest first, so the selection methods can stop at the first entry that qualifies.
 */
package com.pelrorel.app.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pelrorel.app.dto.CheckUpdateResult;
import com.pelrorel.app.dto.UpdateFile;
import com.pelrorel.app.dto.Version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UpdateFileParser {
    private static final String TAG = "UpdateFiles";

    /**
     * Reverses Version's natural order so that TreeMap iteration runs from the newest version
     * down.
     */
    private static final Comparator<Version> reverseOrder = new Comparator<Version>() {
        @Override
        public int compare(Version s1, Version s2) {
            return s2.compareTo(s1);
        }
    };

    /**
     * <pre>
     * 检查出最新的h5更新版本（须同时接受apk版本和网页版本）
     * </pre>
     *
     * @param html             h5包列表页面HTML
     * @param prefix           h5包前缀
     * @param suffix           h5包后缀
     * @param acceptableMinVer 用户手机apk版本<br />
     *                         仅选取维护版本(syncVersion)与其相同的更新包<br /><br />
     * @param currentVersion   app当前网页版本
     * @return 更新检查结果
     */
    public static CheckUpdateResult getH5UpdateFile(String html, String prefix, String suffix, String currentVersion, String acceptableMinVer) {
        TreeMap<Version, UpdateFile> versionMap = getVersionUpdateFileTreeMap(html, prefix, suffix);

        Version currentVer = Version.fromString(currentVersion);
        Version acceptableMinV = Version.fromString(acceptableMinVer);

        UpdateFile newerUpdateFile = null;
        //遍历所有版本，直到获取到比用户版本更新且维护版本相同的更新包才停止
        for (Map.Entry<Version, UpdateFile> entry : versionMap.entrySet()) {
            Version version = entry.getKey();
            if (currentVer.compareTo(version) < 0 && acceptableMinV.getSyncVersion() == version.getSyncVersion()) {
                //找到了更新文件
                newerUpdateFile = entry.getValue();
                break;
            }
        }
        return new CheckUpdateResult(newerUpdateFile, true);
    }

    public static CheckUpdateResult getApkUpdateFile(String html, String prefix, String suffix, String currentVersion) {
        TreeMap<Version, UpdateFile> versionMap = getVersionUpdateFileTreeMap(html, prefix, suffix);
        Version currentVer = Version.fromString(currentVersion);
        boolean forceUpgrade = false;

        //检测是否存在强制更新
        for (Map.Entry<Version, UpdateFile> entry : versionMap.entrySet()) {
            if (currentVer.compareTo(entry.getKey()) < 0) {
                if(entry.getValue().isForceUpdate()) {
                    forceUpgrade = true;
                    break;
                }
            }
        }

        UpdateFile newerUpdateFile = null;
        //遍历所有版本，直到获取到比用户版本更新的更新包才停止
        for (Map.Entry<Version, UpdateFile> entry : versionMap.entrySet()) {
            if (currentVer.compareTo(entry.getKey()) < 0) {
                newerUpdateFile = entry.getValue();
                break;
            }
        }

        return new CheckUpdateResult(newerUpdateFile, forceUpgrade);
    }

    private static TreeMap<Version, UpdateFile> getVersionUpdateFileTreeMap(String html, String prefix, String suffix) {
        List<UpdateFile> updateFiles = parseUpdateFiles(html, prefix, suffix);
        TreeMap<Version, UpdateFile> versionMap = new TreeMap<>(reverseOrder);

        for (UpdateFile updateFile : updateFiles) {
            // Files whose versions compare equal share one key, so the file parsed last replaces
            // the earlier one.
            versionMap.put(Version.fromString(updateFile.getVersion()), updateFile);
        }
        return versionMap;
    }

    public static List<UpdateFile> getVersionUpdateFileList(String html, String prefix, String suffix) {
        TreeMap<Version, UpdateFile> versionMap = getVersionUpdateFileTreeMap(html, prefix, suffix);
        // The list keeps the map's newest-first order.
        return versionMap.isEmpty() ? Collections.<UpdateFile>emptyList() : new ArrayList<>(versionMap.values());
    }

    /**
     * 从目录页面列表中取出所有更新文件
     *
     * @param suffix 文件后缀名
     * @param html   目录页面源码
     * @param prefix 文件名前缀
     * @return 更新文件列表
     */
    public static List<UpdateFile> parseUpdateFiles(String html, String prefix, String suffix) {
        Document document = Jsoup.parse(html);
        // nginx 文件列表通常都包含在pre标签之中
        Element preEle = document.select("pre").first();

        // Makes sure the prefix ends with a dash, so a prefix of app matches names such as
        // app-4.0.2-20190606.apk and doParse strips the dash along with it.
        if (!prefix.endsWith("-"))
            prefix += "-";

        return preEle != null ? parseNginxDirectory(prefix, suffix, document) :
                parseApacheDirectory(prefix, suffix, document);
    }

    private static List<UpdateFile> parseNginxDirectory(String prefix, String suffix, Document document) {
        List<UpdateFile> updateFiles = new ArrayList<>();
        Element preEle = document.select("pre").first();
        // nginx 文件列表通常都包含在pre标签之中
        String[] lines = preEle.html().split("\n");
        for (String fileEntry : lines) {
            // filename  time(CST)  size
            String[] fileProperties = fileEntry.split("\\s+");
            // A listing line splits on whitespace into five tokens: <a, href="...">name</a>, date,
            // time and size. Example: <a href="x.apk">x.apk</a> 06-Jun-2019 10:00 123456 gives the
            // size token 123456. Lines with any other count, such as the two-token parent link <a
            // href="../">../</a>, are skipped.
            if (fileProperties.length == 5) {
                Element fileElem = Jsoup.parse(fileEntry).select("a").first();
                String href = fileElem.attr("href");
                String fileName = fileElem.text();
                if (fileName.endsWith("/"))
                    //跳过目录条目，防止意外因素影响更新文件的解析
                    continue;
                // A size that fails to parse is logged and left at 0; the file is still kept.
                long fileLength = 0;
                try {
                    fileLength = Long.parseLong(fileProperties[4]);
                } catch (Exception e) {
                    Log.e(TAG, "解析文件大小失败 ", e);
                }
                UpdateFile updateFile = doParse(prefix, suffix, fileName, href, fileLength);
                if (updateFile != null)
                    updateFiles.add(updateFile);
            }
        }
        return updateFiles;
    }

    @NonNull
    private static List<UpdateFile> parseApacheDirectory(String prefix, String suffix, Document document) {
        List<UpdateFile> updateFiles = new ArrayList<>();
        Elements tableTrs = document.select("table tr");
        for (Element tableTr : tableTrs) {
            // Header rows contain th cells. Only data rows with exactly five td cells are read,
            // taking the link from the second cell and the size from the fourth.
            if (!tableTr.select("th").isEmpty())
                //忽略表头行
                continue;
            Elements tdElements = tableTr.select("td");
            if (tdElements.size() == 5) {
                Element fileElem = tdElements.get(1).select("a").first();
                String sizeText = tdElements.get(3).text();
                if (sizeText.trim().equals("-")) //忽略目录或父目录
                    continue;
                String href = fileElem.attr("href");
                String fileName = href;
                // The name is the text after the last slash. An href with no slash, or whose only
                // slash is its first character, is used whole.
                if (href.lastIndexOf("/") > 0) {
                    fileName = href.substring(href.lastIndexOf("/") + 1);
                }
                long fileLength = 0;
                // Sizes are scaled by decimal units: 1.5M becomes 1.5 × 1,000,000 = 1,500,000, and
                // a plain 512 keeps factor 1. Text with no digits fails to parse and leaves 0.
                String numberText = sizeText.replaceAll("[^\\d.]", "");
                int factor = 1;
                if (sizeText.contains("G"))
                    factor = 1000 * 1000 * 1000;
                else if (sizeText.contains("M"))
                    factor = 1000 * 1000;
                else if (sizeText.contains("K"))
                    factor = 1000;
                try {
                    fileLength = (long) (Double.parseDouble(numberText) * factor);
                } catch (Exception e) {
                    Log.e(TAG, "解析文件大小失败 ", e);
                }
                UpdateFile updateFile = doParse(prefix, suffix, fileName, href, fileLength);
                if (updateFile != null)
                    updateFiles.add(updateFile);
            }
        }
        return updateFiles;
    }

    @Nullable
    private static UpdateFile doParse(String prefix, String suffix, String fileName, String href, long fileLength) {
        // Prefix and suffix are matched against the href, not the displayed name. Both are then
        // removed wherever they occur before the split on dashes.
        if (!href.startsWith(prefix) || !href.endsWith(suffix))
            return null;
        // Example with prefix app- and suffix .apk: app-4.0.2-1-20190606.apk becomes
        // 4.0.2-1-20190606, which splits into version 4.0.2, flag 1 and release time 20190606.
        String[] fileNameParts = href.replace(prefix, "").replace(suffix, "").split("-");
        if (fileNameParts.length != 2 && fileNameParts.length != 3)
            //必须是例如4.0.2-20190606这样带时间的，或者4.0.2-1-20190606这样带强制更新的
            return null;

        UpdateFile updateFile = new UpdateFile();
        updateFile.setFileName(fileName);
        // replaceFirst treats the suffix as a regular expression when deriving the raw version
        // string from the file name.
        updateFile.setRawVersionStr(fileName.replaceFirst(suffix, ""));
        updateFile.setLink(href);
        updateFile.setVersion(fileNameParts[0]);
        if (fileNameParts.length == 3) {
            try {
                // Only a flag of exactly 1 forces the update. A non-numeric flag rejects the file
                // entirely.
                updateFile.setForceUpdate(Integer.parseInt(fileNameParts[1]) == 1);
            } catch (Exception e) {
                Log.e(TAG, "解析更新文件属性失败", e);
                return null;
            }
            updateFile.setReleaseTime(fileNameParts[2]);
        } else
            updateFile.setReleaseTime(fileNameParts[1]);
        updateFile.setLength(fileLength);
        return updateFile;
    }
}
