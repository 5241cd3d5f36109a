import Jim.Engine.JMainLet;

public class Adventurer extends JMainLet {
   public static GameScreen2 game;


   public Adventurer() {
      // Create the actual game instance
      game = new GameScreen2(
          GameConfig.logicalWidth,
          GameConfig.logicalHeight,
          GameConfig.canvasWidth,
          GameConfig.canvasHeight
      );

      // Show it on the display
      display.setCurrent(game);
   }

   public void cleanup() {
      // Release the game and its resources
      GameScreen2.dispose();
		// Cleared after dispose so this static field no longer holds the screen when collection is
		// requested.
		game = null;
		System.gc(); 
   }

   public void init() {
     display.setCurrent(game);
   }

   
}// class Adventurer
