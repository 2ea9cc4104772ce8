/*
 * Checks the menu screen of Main on the render thread. Each test resets the game with
 * simpleInitApp, sets the static progress fields (playerLevel, cost, totalScore) and clicks
 * through the GameTest helper, which feeds a mouse position and one analog frame to the game's own
 * listener. A click only counts once menuTime has passed a threshold, so the tests set menuTime
 * just below it and then just above it. The purchase row and the start row of the screen are
 * tested separately, and the last test checks the stats a run starts with at each upgrade level.
 */
package digital.barbarian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jme3.scene.shape.Box;
import org.junit.Test;

public class MenuTest extends GameTest {

  /**
   * These are heights in pixels from the bottom, made by integer division of HEIGHT 480: 120 and
   * 360.
   */
  static final float PURCHASE_Y = HEIGHT / 4, START_Y = HEIGHT * 3 / 4;

  @Test
  public void buyUpgrade() throws Throwable {
    run(() -> {
      app.simpleInitApp();
      Main.playerLevel = 0;
      Main.cost = 1000;
      Main.totalScore = 1500;
      // A menuTime of 30 is one short of what a purchase click needs, so the assert below sees no
      // upgrade.
      app.menuTime = 30;
      click(WIDTH / 2, PURCHASE_Y);
      assertEquals(0, Main.playerLevel);

      // With 1500 points and a cost of 1000, the purchase leaves 500 points, raises the level to
      // 1, doubles the cost to 2000 and sets menuTime back to 0.
      app.menuTime = 31;
      click(WIDTH / 2, PURCHASE_Y);
      assertEquals(500, Main.totalScore);
      assertEquals(1, Main.playerLevel);
      assertEquals(2000, Main.cost);
      assertEquals(0, app.menuTime);
      assertEquals("Textures/Player/player1.png", textureOf(app.playerGeo));

      // The wait is met again, but 500 points are short of the 2000 cost, so nothing changes and
      // the menu stays open.
      app.menuTime = 31;
      click(WIDTH / 2, PURCHASE_Y);
      assertEquals(500, Main.totalScore);
      assertEquals(1, Main.playerLevel);
      assertEquals(2000, Main.cost);
      assertTrue(app.menuOpen);

      // Level 8 is the top: menuUpdate shows the fully-upgraded label, and a click spends nothing
      // even with a large balance.
      Main.playerLevel = 8;
      Main.totalScore = 1000000;
      app.menuUpdate();
      assertEquals("SHIP FULLY UPGRADED!", app.costText.getText());
      click(WIDTH / 2, PURCHASE_Y);
      assertEquals(8, Main.playerLevel);
      assertEquals(1000000, Main.totalScore);
    });
  }

  @Test
  public void startRun() throws Throwable {
    run(() -> {
      app.simpleInitApp();
      Main.playerLevel = 8;
      // A menuTime of 60 is one short of what the start click needs.
      app.menuTime = 60;
      click(WIDTH / 2, START_Y);
      assertTrue(app.menuOpen);

      // Starting the run takes the menu and its labels off the scene, puts the shield on the root
      // node and sets the level-8 stats, with the player box at an x extent of .6.
      app.menuTime = 61;
      click(WIDTH / 2, START_Y);
      assertFalse(app.menuOpen);
      assertNull(app.menu.getParent());
      assertNull(app.topScoreText.getParent());
      assertNull(app.totalScoreText.getParent());
      assertNull(app.costText.getParent());
      assertNull(app.upgradeText.getParent());
      assertSame(app.getRootNode(), app.shieldGeo.getParent());
      assertEquals(.6f, ((Box) app.playerGeo.getMesh()).getXExtent(), 0);
      assertEquals(12, app.playerShootSpeed);
      assertEquals(4, app.playerTurrets);
      assertEquals(.25f, app.playerSpeed, 1e-6f);
      assertEquals(.0015f, app.playerRecharge, 1e-7f);
    });
  }

  @Test
  public void eachLevelGetsItsBonusOnStart() throws Throwable {
    // Each row holds the shoot speed and turret count for one level. Speed is .2 below level 7 and
    // .25 from level 7 on, and recharge is .001 below level 8 and .0015 at level 8.
    int[][] expected = { // shoot speed, turrets for levels 0..8
        {20, 0}, {17, 0}, {14, 0}, {13, 0}, {12, 0}, {12, 2}, {12, 4}, {12, 4}, {12, 4}};
    for (int level = 0; level <= 8; level++) {
      // The lambda below can only read an effectively final copy of the loop level.
      int l = level;
      run(() -> {
        app.simpleInitApp();
        Main.playerLevel = l;
        app.menuTime = 61;
        click(WIDTH / 2, START_Y);
        assertEquals("level " + l, expected[l][0], app.playerShootSpeed);
        assertEquals("level " + l, expected[l][1], app.playerTurrets);
        assertEquals("level " + l, l >= 7 ? .25f : .2f, app.playerSpeed, 1e-6f);
        assertEquals("level " + l, l == 8 ? .0015f : .001f, app.playerRecharge, 1e-7f);
        });
    }
  }
}
