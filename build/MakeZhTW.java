// Build tool (not part of the app): writes src/main/res/values-zh-rTW from values/ with the app's own converter; see README.
import com.velviria.common.ChineseConverter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Writes RES/values-zh-rTW/X.xml for each RES/values/X.xml: its strings, string-arrays and plurals that hold Chinese,
 *  in the same order, run through ChineseConverter.toTraditional (names and format arguments are ASCII and stay),
 *  and the pay screen's com_velviria_pay_jian_fan_ti as "100". */
public class MakeZhTW {
    /**
     * The leading spaces and tabs sit outside group 1, so each element is re-indented with four
     * spaces. (?!-) keeps <string from matching <string-array, the reluctant .*? ends a match at
     * the element's own closing tag, and DOTALL lets arrays and plurals span lines.
     */
    private static final Pattern BLOCK = Pattern.compile(
            "[ \\t]*(<string\\b(?!-)[^>]*/>|<string\\b(?!-)[^>]*>.*?</string>|<string-array\\b.*?</string-array>|<plurals\\b.*?</plurals>)",
            Pattern.DOTALL);
    private static final Pattern HAN = Pattern.compile("\\p{IsHan}");

    public static void main(String[] args) throws Exception {
        File res = new File(args[0]);
        File out = new File(res, "values-zh-rTW");
        out.mkdirs();
        // Old output is removed first, so a file whose strings no longer hold Chinese leaves
        // nothing behind.
        for (File old : out.listFiles()) {
            old.delete();
        }
        File[] files = new File(res, "values").listFiles((d, n) -> n.endsWith(".xml"));
        // listFiles returns files in no fixed order; sorting keeps the output repeatable.
        Arrays.sort(files);
        int count = 0;
        for (File f : files) {
            String src = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            StringBuilder sb = new StringBuilder();
            Matcher m = BLOCK.matcher(src);
            while (m.find()) {
                // The whole element, name attribute included, goes through the converter.
                if (HAN.matcher(m.group(1)).find()) {
                    sb.append("    ").append(ChineseConverter.toTraditional(m.group(1))).append('\n');
                    count++;
                } else if (m.group(1).contains("\"com_velviria_pay_jian_fan_ti\"")) {
                    // "100": the pay screen converts its pay modes and product text to traditional
                    sb.append("    <string name=\"com_velviria_pay_jian_fan_ti\">100</string>\n");
                }
            }
            // A source file with no Chinese element and no pay flag produces no output file.
            if (sb.length() > 0) {
                String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" + sb + "</resources>\n";
                Files.write(new File(out, f.getName()).toPath(), xml.getBytes(StandardCharsets.UTF_8));
            }
        }
        // count covers only the converted elements, not the pay flag line.
        System.out.println(count + " strings and arrays written to " + out);
    }
}
