/*
 * Checks that create fills a Building2 from its record, that getOutput depends on count, and that
 * save followed by load restores the saved visible, enabled and count.
 */
package app.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class Building2Test
{
  @Test
  void createReadsTheRecordAndOutputFollowsKind()
  {
    Building2 fixed = Building2.create("buildings/0", 0);
    assertEquals("小型ﾛｹｯﾄ", fixed.name);
    assertEquals(1, fixed.visible);
    assertEquals(2, fixed.maxUnits);
    assertEquals(2, fixed.outputs.length);
    fixed.count = 3;
    // Record 0 yields 10 per count, so a count of 3 gives 30.
    assertEquals(30, fixed.getOutput());

    Building2 scaled = Building2.create("buildings/1", 1);
    // Record 1 gives 20 before count is set and 60 with a count of 2.
    assertEquals(20, scaled.getOutput());
    scaled.count = 2;
    assertEquals(60, scaled.getOutput());
  }

  @Test
  void saveThenLoadGivesBackTheSavedState()
  {
    Building2 saved = Building2.create("buildings/2", 2);
    saved.visible = 1;
    saved.enabled = 1;
    saved.count = 300;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    saved.save(out);

    Building2 loaded = Building2.create("buildings/2", 2);
    // A fresh create starts hidden, so visible being 1 after load can only come from the stream.
    assertEquals(0, loaded.visible);
    loaded.load(new ByteArrayInputStream(out.toByteArray()));
    assertEquals(1, loaded.visible);
    assertEquals(1, loaded.enabled);
    assertEquals(300, loaded.count);
  }
}
