/*
 * Reads one process's entries under /proc and keeps it only if it looks like an application
 * process. The constructor checks the command line first, then the cgroup file, and throws
 * NotAndroidAppProcessException whenever either check fails. A constructed object therefore always
 * has a dotted name and both cpu and cpuacct groups; an unreadable file surfaces as IOException
 * instead.
 */
package oms.mmc.app.almanac.receiver.weather.processutil.models;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 一个 /proc/[pid] 的应用进程：进程名取自 cmdline，前台与 uid 取自 cgroup。
 */
public class AndroidAppProcess {

    public final int pid;
    public final String name;
    public final boolean foreground;
    public final int uid;

    public AndroidAppProcess(int pid) throws IOException, NotAndroidAppProcessException {
        this.pid = pid;
        // cmdline separates arguments with NUL bytes; turning them into spaces and trimming gives
        // the process name, followed after a space by any extra arguments.
        this.name = read(new File("/proc/" + pid + "/cmdline")).replace('\0', ' ').trim();
        // 应用进程的名字是包名（可带 :子进程），系统进程是路径或没有点
        if (name.length() == 0 || name.startsWith("/") || !name.contains(".")) {
            throw new NotAndroidAppProcessException(pid);
        }
        String cpu = null;
        String cpuacct = null;
        for (String line : read(new File("/proc/" + pid + "/cgroup")).split("\n")) {
            // A cgroup line is "id:controller:path". The limit of 3 keeps any colon inside the
            // path, and shorter lines are skipped.
            String[] fields = line.split(":", 3);
            if (fields.length < 3) {
                continue;
            }
            if ("cpu".equals(fields[1])) {
                cpu = fields[2];
            } else if ("cpuacct".equals(fields[1])) {
                cpuacct = fields[2];
            }
        }
        // A cpuacct path without "pid_" is treated as not belonging to an application.
        if (cpu == null || cpuacct == null || !cpuacct.contains("pid_")) {
            throw new NotAndroidAppProcessException(pid);
        }
        // A path of "/bg_non_interactive" gives false and "/" gives true.
        this.foreground = !cpu.contains("bg_non_interactive");
        int u;
        try {
            // cpuacct 形如 /uid_10045/pid_1234
            u = Integer.parseInt(cpuacct.split("/")[1].replace("uid_", ""));
        } catch (Exception e) {
            // Any parse failure, such as a path without a uid segment, leaves uid at -1. On
            // success, "/uid_10045/pid_1234" splits into "", "uid_10045" and "pid_1234", and
            // element 1 becomes 10045.
            u = -1;
        }
        this.uid = u;
    }

    /** 包名：进程名去掉 :子进程 部分 */
    public String getPackageName() {
        // "a.b:push" gives "a.b"; a name without a colon is returned whole.
        return name.split(":")[0];
    }

    /**
     * Joins the lines with '\n' and drops the final line break; the reader is closed even when
     * reading fails.
     */
    private static String read(File file) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    public static final class NotAndroidAppProcessException extends Exception {
        public NotAndroidAppProcessException(int pid) {
            super(String.format("The process %d does not belong to any application", pid));
        }
    }
}
