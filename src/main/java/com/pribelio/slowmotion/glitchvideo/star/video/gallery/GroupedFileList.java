/*
 * Sorts media files into titled sections for a gallery, newest first. loadFiles indexes the files
 * by timestamp, then three stages run in a fixed order: recent days, then month names, then years.
 * Each of the first two stages removes the dates it used, so every file lands in exactly one
 * section. The getters then read sections by index, where each section is a map with one title
 * key.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.gallery;

import com.pribelio.slowmotion.glitchvideo.star.video.model.MediaItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class GroupedFileList implements GroupingStrategy {

    private static final String TAG = "c";
    private ArrayList<MediaItem> files;
    /**
     * Sections in display order. The index that the getters take is the position in this list.
     */
    private ArrayList<Map<String, ArrayList<MediaItem>>> sections;
    private Map<String, ArrayList<MediaItem>> currentSection;
    private DateLabelHelper sectionHelper;
    /**
     * Titles that already have a section, in order of first use. This list keeps addToSection from
     * creating a second section with the same title.
     */
    private ArrayList<String> sectionKeys;
    /**
     * Keyed by the exact timestamp, so two files share an entry only when their timestamps are
     * equal.
     */
    private Map<Date, ArrayList<MediaItem>> filesByDate;
    private MediaItem currentFile;

    GroupedFileList(ArrayList<MediaItem> files) {
        this.files = files;
        this.sections = new ArrayList<>();
        this.currentSection = new TreeMap<>();
        this.sectionHelper = new DateLabelHelper();
        this.sectionKeys = new ArrayList<>();

        // Newest dates first
        this.filesByDate = new TreeMap<>(new Comparator<Date>() {
            @Override
            public int compare(Date date1, Date date2) {
                return date2.compareTo(date1);
            }
        });
    }

    void setCurrentFile(MediaItem file) {
        this.currentFile = file;
    }

    public MediaItem getCurrentFile() {
        return currentFile;
    }

    /**
     * Set per entry only inside groupByYear, so it stays false while the day and month stages add
     * sections.
     */
    private boolean futureDates = false;
    /**
     * Next front slot for a future-dated section. It rises by one per such section, so those
     * sections stay newest first at the head of the list.
     */
    private int insertIndex = 0;
    /**
     * Set by useFallbackDays and passed on to getSectionLabel, so month labels can account for
     * days borrowed from the previous month.
     */
    private boolean fallbackUsed = false;
    private ArrayList<String> recentDays, earlierDays, currentMonthDays;

    /**
     * Call this once before any section query. Until then sections is empty and getSectionCount
     * returns 0.
     */
    public void loadFiles() {
        groupByDate(files);
    }

    public int getSectionCount() {
        return sections.size();
    }

    public ArrayList<MediaItem> getFilesInSection(int section) {
        ArrayList<MediaItem> filesInSection = new ArrayList<>();

        // An index outside 0 to count-1 matches no section and yields an empty list.
        for (int sectionCounter = 0; sectionCounter < getSectionCount(); sectionCounter++) {
            if (section == sectionCounter) {
                for (Map.Entry<String, ArrayList<MediaItem>> entry : sections.get(sectionCounter).entrySet()) {
                    filesInSection.addAll(entry.getValue());
                }
            }
        }

        return filesInSection;
    }

    public String getSectionName(int section) {
        String sectionName = "";

        for (int sectionCounter = 0; sectionCounter < getSectionCount(); sectionCounter++) {
            if (section == sectionCounter) {
                // Each section map holds a single title key, so the loop ends on that key. An
                // out-of-range index returns "".
                for (Map.Entry<String, ArrayList<MediaItem>> entry : sections.get(sectionCounter).entrySet()) {
                    sectionName = entry.getKey();
                }
            }
        }
        return sectionName;
    }

    public int getImageCount(int section) {
        ArrayList<MediaItem> files = getFilesInSection(section);
        int imageCounter = 0;

        for (MediaItem file : files) {
            if (file.getMediaType() == MediaItem.MediaType.IMAGE) {
                imageCounter++;
            }
        }
        return imageCounter;
    }

    public int getVideoCount(int section) {
        ArrayList<MediaItem> files = getFilesInSection(section);
        int videoCounter = 0;

        for (MediaItem file : files) {
            if (file.getMediaType() == MediaItem.MediaType.VIDEO) {
                videoCounter++;
            }
        }
        return videoCounter;
    }

    private void groupByDate(ArrayList<MediaItem> files) {
        for (MediaItem file : files) {
            Date date = new Date(file.getTimestamp());

            if (!filesByDate.containsKey(date)) {
                ArrayList<MediaItem> filesInThisDate = new ArrayList<>();
                filesInThisDate.add(file);
                filesByDate.put(date, filesInThisDate);
            } else {
                filesByDate.get(date).add(file);
            }
        }
        buildSections();
    }

    /**
     * The order matters. Months see only the dates left by recent days, and years get everything
     * still left, including future dates that groupByMonth skips.
     */
    private void buildSections() {
        groupRecentDays();
        groupByMonth();
        groupByYear();
    }

    private void groupRecentDays() {
        ArrayList<Date> monthsUsed = new ArrayList<>();
        // The month start is taken first: its time of day must not pass now, or today is left out.
        Date monthStart = DateUtils.getCurrentMonthStart();
        currentMonthDays = DateUtils.getDatesBetween(DateUtils.now(), monthStart);

        // Example: with 15 dates from the current month, recentDays keeps the last 10 and
        // earlierDays the first 7 of those (10 - 3). With fewer than 10 dates, previous-month
        // dates fill in.
        if (currentMonthDays.size() >= 10) {
            recentDays = new ArrayList<>(currentMonthDays.subList(currentMonthDays.size() - 10, currentMonthDays.size()));
            earlierDays = new ArrayList<>(recentDays.subList(0, recentDays.size() - 3));
        } else {
            useFallbackDays();
        }

        // filesByDate iterates newest first, so sections are created in that order.
        for (Map.Entry<Date, ArrayList<MediaItem>> folderByDate : filesByDate.entrySet()) {
            // contains() compares strings, so this pattern has to match the format of the strings
            // in recentDays.
            String date = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(folderByDate.getKey());

            if (recentDays.contains(date)) {
                // The taken dates are collected here and removed after the loop. Removing them
                // inside the entry-set loop would throw ConcurrentModificationException.
                monthsUsed.add(folderByDate.getKey());
                String sectionTitle = sectionHelper.getDayLabel(recentDays, date);

                // An empty day label makes the date share one range label built from
                // earlierDays.
                if (sectionTitle.equalsIgnoreCase("")) {
                    sectionTitle = sectionHelper.getRangeLabel(earlierDays);
                }

                for (MediaItem file : folderByDate.getValue()) {
                    addToSection(sectionTitle, file);
                }
            }
        }

        for (Date month : monthsUsed) {
            filesByDate.remove(month);
        }
    }

    private void groupByMonth() {
        ArrayList<Date> monthsUsed = new ArrayList<>();
        ArrayList<String> months = DateUtils.getMonthNames();

        for (Map.Entry<Date, ArrayList<MediaItem>> folderByDate : filesByDate.entrySet()) {

            // Dates later than now are skipped and left for groupByYear.
            if (!folderByDate.getKey().after(DateUtils.now())) {
                String date = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault()).format(folderByDate.getKey());

                // A month absent from DateUtils.getMonthNames is left in filesByDate for the year
                // stage.
                if (months.contains(date)) {
                    monthsUsed.add(folderByDate.getKey());
                    String sectionTitle = sectionHelper.getSectionLabel(months, date, fallbackUsed);

                    // When the helper returns an empty label, the formatted "MMMM, yyyy" text
                    // itself becomes the title.
                    if (!sectionTitle.equalsIgnoreCase("")) {
                        date = sectionTitle;
                    }

                    for (MediaItem file : folderByDate.getValue()) {
                        addToSection(date, file);
                    }
                }
            }
        }

        for (Date month : monthsUsed) {
            filesByDate.remove(month);
        }
    }

    private void groupByYear() {
        Date currentDate = DateUtils.now();

        // Everything left is grouped here: older years plus any future-dated entries.
        for (Map.Entry<Date, ArrayList<MediaItem>> folderByDate : filesByDate.entrySet()) {
            // Example: with now in 2024, an entry dated 2026 sets futureDates to true, so its
            // "2026" section goes to the front.
            futureDates = isAfter(folderByDate.getKey(), currentDate);
            String sectionTitle = new SimpleDateFormat("yyyy", Locale.getDefault()).format(folderByDate.getKey());

            for (MediaItem file : folderByDate.getValue()) {
                addToSection(sectionTitle, file);
            }
        }
    }

    private void addToSection(String sectionTitle, MediaItem file) {
        // A new map is built on every call but becomes a section only when the title has not been
        // seen yet.
        TreeMap<String, ArrayList<MediaItem>> section = new TreeMap<>();

        if (!sectionKeys.contains(sectionTitle)) {
            sectionKeys.add(sectionTitle);
            currentSection = section;

            // Past dates append at the end. Future dates insert at insertIndex, so 2027 and then
            // 2026 end up at index 0 and index 1.
            if (!futureDates) {
                sections.add(currentSection);
            } else {
                sections.add(insertIndex, currentSection);
                insertIndex++;
            }
        }

        // A file is added to currentSection, the most recently created section. So all files with
        // one title must arrive one after another.
        if (sections.contains(currentSection)) {
            if (!currentSection.containsKey(sectionTitle)) {
                currentSection.put(sectionTitle,
                        new ArrayList<MediaItem>());
            }
            currentSection.get(sectionTitle).add(file);
        }
    }

    /**
     * Strictly later; an equal time returns false.
     */
    private boolean isAfter(Date fileDate, Date now) {
        return fileDate.compareTo(now) > 0;
    }

    /**
     * Example: if the current month gives 4 dates, this takes the previous month's last 10 and
     * appends the 4 (14 total). The last 10 are kept, and earlierDays is the first 7 of those.
     * The previous month has to yield at least 10 dates, or subList throws.
     */
    private void useFallbackDays() {
        fallbackUsed = true;
        Date previousMonthStart = DateUtils.getPreviousMonthStart();

        // The later bound comes first, the same argument order as the current-month call.
        ArrayList<String> previousMonthDays = DateUtils.getDatesBetween(DateUtils.
                getPreviousMonthEnd(), previousMonthStart);

        recentDays = new ArrayList<>(previousMonthDays.subList(
                previousMonthDays.size() - 10, previousMonthDays.size()));
        recentDays.addAll(currentMonthDays);
        int recentSize = recentDays.size();

        // With no current-month dates, recentDays is exactly the previous month's last 10 and no
        // trim happens.
        if (recentSize > 10) {
            recentDays = new ArrayList<>(recentDays.subList(
                    recentSize - 10, recentSize));
        }

        earlierDays = new ArrayList<>(recentDays.subList(0,
                recentDays.size() - 3));
    }
}
