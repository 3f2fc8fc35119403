/*
 * Collects a one-time hardware snapshot when constructed: the constructor runs init, which fills
 * the public fields in a fixed order from /proc/cpuinfo, the /sys CPU directory, two cpufreq files
 * read through a spawned cat process, /proc/meminfo and the data partition's StatFs. Each reader
 * catches and logs its own I/O failure, so a failed step leaves its field at null or 0 while later
 * steps still run. init's outer catch stops the remaining steps only when a reader lets an
 * exception through, such as any thrown by readRomTotal. The getters and toString only expose the
 * stored values.
 */
package app.telemetry;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import analytics3.LogHelper;

/**
 * CPU information util class
 */
public class CpuInfo {

    /**
     * Tag passed to every LogHelper call in this class.
     */
    public final static String LOG_TAG = "ta.c";

    /**
     * Text after the colon of the first "Hardware" line in /proc/cpuinfo, or null when no such
     * line is found.
     */
    public String cpuModel;
    /**
     * Raw first line of cpu0's cpuinfo_max_freq, kept as text and not parsed to a number; null if
     * the command prints nothing or fails.
     */
    public String cpuMaxFrequency;
    public String cpuMinFrequency;
    /**
     * Number of entries named cpu followed by one digit under /sys/devices/system/cpu; stays 0
     * when the directory is missing or cannot be listed.
     */
    public int cpuCores;
    /**
     * Value part of the MemTotal line in /proc/meminfo with its unit kept, e.g. "3875360 kB".
     */
    public String totalMemory;
    /**
     * Total bytes of the data partition: block size times block count.
     */
    public long romTotal;

    /**
     * Create new instance
     */
    public CpuInfo() {
        // All reading happens here, so constructing an instance does file I/O and starts two
        // processes on the calling thread.
        init();
    }

    /**
     * Get the CPU's cores number
     */
    public int getCpuCores() {
        return this.cpuCores;
    }

    public String getCpuMaxFrequency() {
        return this.cpuMaxFrequency;
    }

    public String getCpuMinFrequency() {
        return this.cpuMinFrequency;
    }

    public String getCpuModel() {
        return this.cpuModel;
    }

    public long getRomTotal() {
        return this.romTotal;
    }
    public String getTotalMemory() {
        return this.totalMemory;
    }

    /**
     * Calling this again re-reads everything and overwrites each field whose step assigns a value.
     */
    public final void init() {
        try {
            LogHelper.info(LOG_TAG, "init");
            // get CPU model
            readCpuModel();

            // get CPU cores
            countCpuCores("/sys/devices/system/cpu/");

            cpuMaxFrequency = execCommand("/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            cpuMinFrequency = execCommand("/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");

            // get memory info
            readMemTotal();
            readRomTotal();
        } catch (Exception e) {
            LogHelper.exception(LOG_TAG, "", e);
        }
    }

    /**
     * Runs cmd with one argument and returns only the first line of its standard output, decoded
     * as UTF-8. It returns null when there is no output or when starting or reading fails. The
     * reader is closed and the process destroyed in finally on both paths.
     */
    public static String execCommand(String cmd, String arg) {
        Process process = null;
        BufferedReader reader = null;
        String line;
        String result = null;

        try {
            process = new ProcessBuilder(cmd, arg).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            line = reader.readLine();
            if (null != line) {
                result = line;
            }
        } catch (IOException ex) {
            LogHelper.exception(LOG_TAG, "execute command fail.", ex);
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }

            } catch (IOException e) {
                // do nothing
            }
            if (null != process) {
                process.destroy();
            }
        }

        return  result;
    }


    public final void readCpuModel() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/cpuinfo"), "UTF-8"), 4096);

            String line;
            while ((line = reader.readLine()) != null) {
                // Leading spaces are trimmed before matching; the first Hardware line that has a
                // colon wins and ends the loop, while a Hardware line without a colon is skipped.
                if (line.trim().startsWith("Hardware")) {
                    // cpu model
                    int n = line.indexOf(':');
                    if (n != -1) {
                        // For "Hardware : XYZ" the trimmed text after the colon gives "XYZ".
                        this.cpuModel = line.trim().substring(n + 1).trim();
                        break;
                    }
                }
            }
        } catch (IOException ex) {
            LogHelper.exception(LOG_TAG, "read cpu model fail.", ex);
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }

            } catch (IOException ie) {
                // do nothing
            }
        }
    }

    public final void readMemTotal() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo"), "UTF-8"), 4096);

            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first MemTotal line with a colon is used; if the file ends without one,
                // totalMemory stays null.
                if (!line.trim().startsWith("MemTotal")) {
                    continue;
                }
                // total memory size
                int n = line.indexOf(':');
                if (n != -1) {
                    this.totalMemory = line.trim().substring(n + 1).trim();
                    break;
                }
            }
        } catch (IOException ex) {
            LogHelper.exception(LOG_TAG, "read memory fail.", ex);
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }

            } catch (IOException ie) {
                // do nothing
            }
        }
    }

    public final void countCpuCores(String corePath) {

        try {
            File dir = new File(corePath);
            if (!dir.exists()) {
                LogHelper.warn(LOG_TAG, "cpu core num file path not exist.");
            } else {
                // Pattern.matches needs the whole name to match, so cpu0 and cpu7 count while
                // cpufreq and cpuidle do not.
                class CpuCoreFilter implements FileFilter {
                    @Override
                    public boolean accept(File pathName) {
                        if(Pattern.matches("cpu[0-9]", pathName.getName())) {
                            return true;
                        }
                        return false;
                    }
                }

                CpuCoreFilter fileFilter = new CpuCoreFilter();
                File[] files = dir.listFiles(fileFilter);
                if(files != null) {
                    // e.g. cpu0 through cpu7 plus cpufreq and cpuidle give 8; a null listing
                    // leaves the previous value.
                    this.cpuCores = files.length;
                }

            }
        } catch (Exception ex) {
            LogHelper.exception(LOG_TAG, "read cpu core num fail.", ex);
        }
    }

    /**
     * ROM size
     */
    public final void readRomTotal() {
        // There is no catch here, so a StatFs failure propagates to init's catch.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Both factors are long, so the product is computed in 64 bits: 4096-byte blocks times
        // 2,000,000 blocks gives 8,192,000,000 bytes, beyond int range.
        this.romTotal = blockSize *totalBlocks;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("cpuModel: ").append(this.cpuModel)
                .append(", cpuMaxFrequency: ")
                .append(this.cpuMaxFrequency)
                .append(", cpuMinFrequency: ")
                .append(this.cpuMinFrequency)
                .append(", cpuCores: ")
                .append(this.cpuCores)
                .append(", totalMemmory: ")
                .append(this.totalMemory)
                .append(", romTotal: ")
                .append(this.romTotal);
        return  sb.toString();
    }
}
