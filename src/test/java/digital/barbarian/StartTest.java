package digital.barbarian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jme3.scene.shape.Box;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The first look at a new game, then the way out; named so that they run in that order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameTest {

  @Test
  public void aMenuOpensOnStart() throws Throwable {
    run(() -> { }); // one menu frame sets the labels
    run(() -> {
      assertTrue(app.menuOpen);
      assertSame(app.getGuiNode(), app.menu.getParent());
      assertEquals("TOP SCORE: 0", app.topScoreText.getText());
      assertEquals("UPGRADE GUNS", app.upgradeText.getText());
      assertEquals("COST TO UPGRADE: 1000", app.costText.getText());
      assertEquals("TOTAL POINTS: 0", app.totalScoreText.getText());
      assertSame(app.getGuiNode(), app.costText.getParent());
      assertEquals(1.2f, ((Box) app.playerGeo.getMesh()).getXExtent(), 0);
    });
  }

  @Test
  public void bQuitAreaStopsTheApplication() throws Throwable {
    run(() -> {
      click(WIDTH - 10, 10);
    });
    gameThread.join(60000);
    assertFalse(gameThread.isAlive());
  }
}
