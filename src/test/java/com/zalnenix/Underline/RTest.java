/*
 * Runs aapt on the app's manifest and resources into a temp directory, checks each symbol in the
 * R.txt it writes against the matching static field of R's nested classes, then checks the
 * reverse, so a changed, extra or missing id fails.
 */
package com.zalnenix.Underline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** Checks that aapt gives the resources exactly the ids in R. */
public class RTest {

  @Test
  public void aaptGivesTheIdsOfR() throws Exception {
    Path dir = Files.createTempDirectory("aapt");
    Process aapt = new ProcessBuilder("aapt", "package", "-m", "-J", dir.toString(),
        "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res",
        "--output-text-symbols", dir.toString()).inheritIO().start();
    // R.txt is only read after aapt exits with 0.
    assertEquals(0, aapt.waitFor());
    Set<String> symbols = new HashSet<>();
    for (String line : Files.readAllLines(dir.resolve("R.txt"))) {
      // A line holds type, class, name and value; the limit of 4 keeps a spaced array value whole.
      String[] part = line.split(" ", 4);
      symbols.add(part[1] + " " + part[2]);
      Object value = Class.forName(R.class.getName() + "$" + part[1]).getField(part[2]).get(null);
      if (part[0].equals("int[]")) {
        // "{ 0x7f010000, 0x7f010001 }" loses braces and spaces, splits on commas and decodes to
        // two ints.
        int[] expected = Arrays.stream(part[3].replaceAll("[{} ]", "").split(","))
            .mapToInt(Integer::decode).toArray();
        assertArrayEquals(line, expected, (int[]) value);
      } else {
        assertEquals(line, Integer.decode(part[3]), value);
      }
    }
    // Catches fields of R that R.txt lacks.
    for (Class<?> type : R.class.getClasses()) {
      for (Field field : type.getFields()) {
        String symbol = type.getSimpleName() + " " + field.getName();
        assertTrue(symbol + " is missing from R.txt", symbols.contains(symbol));
      }
    }
  }
}
