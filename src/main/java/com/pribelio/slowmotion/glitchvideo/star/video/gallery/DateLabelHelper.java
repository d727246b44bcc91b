/*
 * Builds text headings for date-grouped media sections from lists of formatted date strings. Two
 * flags record whether a day heading or a range heading has been produced. getSectionLabel reads
 * them to choose between a plain heading and the "rest of" form, so the day and range methods must
 * be called first on the same instance.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.gallery;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;

import java.util.ArrayList;

class DateLabelHelper {

    private boolean dayLabelUsed = false;
    private boolean rangeLabelUsed = false;

    /**
     * Labels by position from the end of the list. With five entries, the fifth gives today, the
     * fourth yesterday, the third the day text itself, and the first two an empty string.
     */
    String getDayLabel(ArrayList<String> dayLabels, String day) {
        dayLabelUsed = true;
        int labelIndex = indexOfDate(dayLabels, day);
        String label;
        if (labelIndex == dayLabels.size()-1) {
            label = AADazzleApplication.getAppContext().getString(R.string.today);
        } else if (labelIndex == dayLabels.size()-2) {
            label = AADazzleApplication.getAppContext().getString(R.string.yesterday);
        } else if (labelIndex == dayLabels.size()-3) {
            label = day;
        } else {
            label = "";
        }
        return label;
    }

    /**
     * Formats the first and last entries into the range string, so the list must not be empty.
     */
    String getRangeLabel(ArrayList<String> labels) {
        rangeLabelUsed = true;
        return String.format(AADazzleApplication.getAppContext().getString(R.string.to),labels.get(0), labels.get(labels.size()-1));
    }

    /**
     * Only the first entry gets a heading, and the second only when hasRange is true; any other
     * label returns an empty string.
     */
    String getSectionLabel(ArrayList<String> labels, String label, boolean hasRange) {
        int kind = indexOfDay(labels, label);
        String range = "";
        if (kind == 0) {
            range = getRestLabel(label, 0);
        }
        if (hasRange && kind == 1) {
            range = getRestLabel(label, 1);
        }
        return range;
    }

    private static int indexOfDate(ArrayList<String> labels, String label) {
        return labels.indexOf(label);
    }

    private static int indexOfDay(ArrayList<String> labels, String label) {
        return labels.indexOf(label);
    }

    private String getRestLabel(String label, int kind) {

        String rest = "";
        if (kind==0) {
            if (!dayLabelUsed && !rangeLabelUsed) {
                rest = label;
            } else {
                rest = String.format(AADazzleApplication.getAppContext().getString(R.string.rest_of), label);
            }
        }
        if (kind==1) {
            if (!rangeLabelUsed) {
                rest = label;
            } else {
                rest = String.format(AADazzleApplication.getAppContext().getString(R.string.rest_of), label);
            }
        }
        return rest;
    }
}
