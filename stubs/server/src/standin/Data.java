package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data folder: tab-separated tables, the first line naming the columns; "#" lines are
 * comments. Read on each request, so edits show at once.
 */
class Data {
    private final File dir;

    Data(File dir) {
        this.dir = dir;
    }

    List<Map<String, String>> table(String name) {
        try {
            List<String> lines = Files.readAllLines(new File(dir, name + ".tsv").toPath(), StandardCharsets.UTF_8);
            List<Map<String, String>> rows = new ArrayList<>();
            String[] header = null;
            for (String line : lines) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cells = line.split("\t", -1);
                if (header == null) {
                    header = cells;
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i], i < cells.length ? cells[i] : "");
                }
                rows.add(row);
            }
            return rows;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + name + ".tsv in " + dir, e);
        }
    }
}
