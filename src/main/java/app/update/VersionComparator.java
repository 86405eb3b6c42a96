package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import app.ads.DateUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Checks if the store version is newer, by version parts when the store version is numeric and by
 * update date when it is not.
 */
class VersionComparator {
    /**
     * localUpdateTime is epoch milliseconds as text. If parsing fails, the date stays 0, which can
     * make the comparison true or false depending on which side failed.
     */
    private static boolean isNewerByTimestamp(String localUpdateTime, String storeUpdateDate) {
        String lastUpdateTimeFormatted = "";
        try {
            lastUpdateTimeFormatted = DateUtils.formatDateLong(Long.valueOf(localUpdateTime));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Local LastUpdateTime < Store UpdatedOn
        if (!TextUtils.isEmpty(lastUpdateTimeFormatted)) {
            long localUpdatedOn = 0;
            long storeUpdatedOn = 0;
            try {
                localUpdatedOn = DateUtils.parseFormattedDate(lastUpdateTimeFormatted);
                storeUpdatedOn = DateUtils.parseFormattedDate(storeUpdateDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return storeUpdatedOn > localUpdatedOn;
        }
        return false;
    }

    /**
     * Pads the shorter list in place so both have the same number of parts, then compares the
     * running concatenations of the parts.
     */
    private static boolean isNewerVersionParts(List<String> localParts, List<String> storeParts) {
        try {
            // A larger first part is enough on its own, for example 4.0 against 3.9.
            int localStartPart = Integer.parseInt(localParts.get(0));
            int storeStartPart = Integer.parseInt(storeParts.get(0));

            // Check just 1st part
            if (storeStartPart > localStartPart) {
                return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // 3.4.0.0 vs 3.4
        if (localParts.size() > storeParts.size()) {
            try {
                // Loop through parts and fill gaps
                for (int i = 0; i < localParts.size() - 1; ++i) {
                    int storePartLen = 0;
                    if (i <= storeParts.size() - 1) {
                        // If store version is 3.4, then second part will be 4(len = 1)
                        storePartLen = storeParts.get(i).length();
                    }
                    // If local version is 3.4.0.0, then third part will be 0(len = 1)
                    int localPartLen = localParts.get(i).length();

                    if (localPartLen > storePartLen) {
                        for (int j = 0; j < localPartLen; ++j) {
                            // Pad the store part with 0's
                            if (j == storePartLen) {
                                // Calculate no. of 0's to be added
                                int diff = storePartLen - j;
                                // No. of 0's to add
                                if (diff < 0) {
                                    // At this point j equals storePartLen, so diff is always 0 and
                                    // the loop below adds exactly one leading "0".
                                    diff = 0;
                                }
                                StringBuilder partBuilder;
                                // Get part that corresponds to the current
                                if (i <= storeParts.size() - 1) {
                                    // Get existing part
                                    String existingPart = storeParts.get(i);
                                    partBuilder = new StringBuilder(existingPart);
                                } else {
                                    // There's no part on index i as length is lower, so create a string builder with no data
                                    partBuilder = new StringBuilder();
                                }
                                // Add additional 0's to the start, which keeps the part's value
                                for (int k = 0; k <= diff; k++) {
                                    partBuilder.insert(0, "0");
                                }
                                // If not even single part
                                if (storePartLen == 0) {
                                    // When storePartLen is 0 the part goes on the end with add;
                                    // this gives the right index only if the parts are filled in
                                    // order.
                                    storeParts.add(partBuilder.toString());
                                } else {
                                    storeParts.set(i, partBuilder.toString());
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //  3.4 vs 3.4.0.0
        } else if (localParts.size() < storeParts.size()) {
            try {
                // Loop through parts and fill gaps
                for (int i = 0; i < storeParts.size(); ++i) {
                    int localPartLen = 0;
                    if (i <= localParts.size() - 1) {
                        // If local version is 3.4, then second part will be 4(len = 1)
                        localPartLen = localParts.get(i).length();
                    }
                    // If store version is 3.4.0.0, then third part will be 0(len = 1)
                    int storePartLen = storeParts.get(i).length();

                    if (localPartLen < storePartLen) {
                        for (int j = 0; j < storePartLen; ++j) {
                            // Pad the local part with 0's
                            if (j == localPartLen) {
                                // Calculate no. of 0's to be added
                                int diff = localPartLen - j;
                                // No. of 0's to add
                                if (diff < 0) {
                                    diff = 0;
                                }
                                StringBuilder partBuilder;
                                // Get part that corresponds to the current
                                if (i <= localParts.size() - 1) {
                                    // Get existing part
                                    String existingPart = localParts.get(i);
                                    partBuilder = new StringBuilder(existingPart);
                                } else {
                                    // There's no part on index i as length is lower, so create a string builder with no data
                                    partBuilder = new StringBuilder();
                                }
                                // Add additional 0's to the start, which keeps the part's value
                                for (int k = 0; k <= diff; k++) {
                                    partBuilder.insert(0, "0");
                                }
                                // If not even single part
                                if (localPartLen == 0) {
                                    localParts.add(partBuilder.toString());
                                } else {
                                    localParts.set(i, partBuilder.toString());
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int storePart = 0;
        int localPart = 0;
        try {
            // Builds growing numbers from the parts in order, for example 3, then 34, then 340,
            // and answers at the first prefix where the two differ. Long versions can
            // overflow int, the parse then fails, and the old value is kept.
            for (int i = 0; i < localParts.size(); ++i) {
                if (i == 0) {
                    try {
                        localPart = Integer.parseInt(localParts.get(i));
                    } catch (Exception ignored) {
                    }
                    try {
                        storePart = Integer.parseInt(storeParts.get(i));
                    } catch (Exception ignored) {
                    }
                } else {
                    try {
                        localPart = Integer.valueOf(String.valueOf(localPart).concat(localParts.get(i)));
                    } catch (Exception ignored) {
                    }
                    try {
                        storePart = Integer.valueOf(String.valueOf(storePart).concat(storeParts.get(i)));
                    } catch (Exception ignored) {
                    }
                }
                if (localPart < storePart) {
                    return true;
                } else if (localPart > storePart) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    static boolean isUpdateAvailable(Context context, PackageInfo packageInfo, String storeVersion, String storeUpdateDate) {
        String localVersion = packageInfo.versionName;
        // lastUpdateTime is epoch milliseconds; it is turned into text here and parsed back in
        // isNewerByTimestamp.
        String localLastUpdateTime = String.valueOf(packageInfo.lastUpdateTime);

        // Not newer if same
        if (localVersion.equalsIgnoreCase(storeVersion)) {
            return false;
        }
        return isNewerVersion(localVersion, storeVersion, localLastUpdateTime, storeUpdateDate);
    }

    private static boolean isNewerVersion(String localVersion, String storeVersion, String localLastUpdateTime, String storeUpdateDate) {
        // Remove dots and convert to number
        long storeVersionNumber = 0;
        try {
            // If the version does not parse, or is "0" as sent on a NumberFormatException, the
            // value stays 0 and the date comparison is used instead.
            storeVersionNumber = Long.parseLong(storeVersion.replace(".", ""));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Choice 1: Compare version normally if they are numbers only
        if (storeVersionNumber > 0) {
            // Split version to compare individual versions
            String[] localSplit = localVersion.split("\\.");
            String[] storeSplit = storeVersion.split("\\.");

            List<String> localVersionList = new LinkedList<>(Arrays.asList(localSplit));
            List<String> storeVersionList = new LinkedList<>(Arrays.asList(storeSplit));
            return isNewerVersionParts(localVersionList, storeVersionList);
            //Choice 2: Compare updates by published epoch date (UPDATED ON from Store)
        } else {
            return isNewerByTimestamp(localLastUpdateTime, storeUpdateDate);
        }
    }
}
