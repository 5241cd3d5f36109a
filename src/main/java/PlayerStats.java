/*
 * PlayerStats holds the hero's hit points, mana, gold and attack values, works out damage in both
 * directions, and runs a ring of 20 item drops lying on the level. The constructor reads
 * GameScreen.levelNumber to give each of the 20 enemy indices an attack value and a starting
 * health, and it writes GameScreen.level.phases, so that level object must exist before a
 * PlayerStats is built. spawnItem rolls one drop into the next ring slot. drawSlots is then called
 * with a Graphics to draw each drop, age it and let pickUpDrop move it into GameScreen.inventory
 * or apply it to gold, hp or mana. spellHit and swordHit take health from the health row, and
 * hitHero takes hp from the hero.
 */
import Jim.Engine.DrawUtil;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Player stats, combat damage and the items dropped in the level
public class PlayerStats {
	/**
	 * Starts from GameScreen2.savedGold and grows by 50, 100 or 500 when a gold collectable is
	 * picked up.
	 */
	public int gold;
	public int [] expRewards;
	/**
	 * Same 11 by 14 shape as itemValues, and most rows grow by a fixed step per column, for
	 * example 4500 in row 0.
	 */
	public int [][] itemPrices;
	public int [] attackTiers;
	public int [] healthTiers;
	public int [] skillExp;
	/**
	 * Eleven rows of fourteen entries, filled in the constructor.
	 */
	public short itemValues[][];
	public short monsterAttack [][];
	/**
	 * Only row 0 is allocated in health, defense and monsterAttack, so every enemyLevel argument
	 * must be 0 and enemyFlag 0 to 19.
	 */
	public short health[][] = new short[1][20];
	/**
	 * Row 0 only, with 20 entries. The constructor never writes it, so all entries start at zero.
	 */
	public short defense[][];
	public short maxHp;
	/**
	 * Pickups raise it no higher than maxHp, while hitHero lowers it with no floor, so it can go
	 * below zero.
	 */
	public short hp;
	public short mana;
	public short maxMana;
	public short chargeCost = 30;                     // mana spent on one spell
	public short baseAttack;
	public short armor;
	public short bonus;                               // raises the drop chances
	public short damageA;						      // computed from base attack
    public short damageB;						      // computed from base attack
    public short damageC;						      // computed from base attack
    public short damageD;						      // computed from base attack
	private double[] damageScales ; 
   	public short slotX[];                             // drop positions X
    public short slotY[];                             // drop positions Y
	
	/**
	 * Sized by maxSlots, 50 entries, not by the 20 drop slots.
	 */
	public Sprite [] sprites;
	private boolean  initialized;
	/**
	 * All four entries are 1 here and are set to 1 again in the constructor.
	 */
	public byte  flags[]={1,1,1,1};
	/**
	 * Per drop slot: [0] kind (1-9 equipment line, 10 potion, 11 equipment taken without a popup,
	 * 12 collectable), [1] subtype or potency, [2] ability roll 1-21, [3] rarity 1-3, [4] variant
	 * digit from slotLetter, [5] age counted in drawSlots calls.
	 */
	public byte [][] slotState; 					  // tracks individual reward images & states
 	/**
 	 * Only sizes sprites; the drop ring is fixed at 20 slots.
 	 */
 	public byte maxSlots =50;
	/**
	 * Ring index 0-19. A new drop overwrites whatever the slot holds, even a drop still on the
	 * ground.
	 */
	private byte nextSlot; 						      // next available reward slot
	public Image[] slotImages; 						  // reward images per slot
	/**
	 * Set when a pickup finds the inventory holding 24 entries. Nothing in this class clears it.
	 */
	public boolean inventoryFull;
	private Image buffer;
	/**
	 * A drop is removed once its age passes 60, that is on its 61st draw.
	 */
	private static final int IDLE_LIMIT = 60;     // how long reward appears
	
	
	/**
	 * The tier (levelNumber-1)/6 drives every table lookup below. For example, level 13 gives tier
	 * 2.
	 */
	public PlayerStats(){
	   buffer=null;
	   defense   = new short[1][20]; 
	   monsterAttack  = new short[1][20]; 
	   maxSlots=50;
	   skillExp  = new int[4]; 
	   flags[0]=1;flags[1]=1; flags[2]=1; flags[3]=1;
	   hp=250;
	   maxHp=250;
	   
	   mana=250;
	   maxMana=250;
	   baseAttack=0;
	   armor=0;
	   bonus=0;
	   gold=GameScreen2.savedGold;
	   initialized=false;
    
       itemValues= new short[][]
 	   {
 		   {  32,  63,  94,  125,  156,  187, 219,  250,  281,312,  321, 321, 0,    0}, 
 		   {  36,  72,  107, 143,  178,  214, 250,  285, 321, 356,  366, 366, 0,    0}, 
 		   {  24,  47,  70,  94,   117,  140, 164,  187, 210, 234,  350, 0,    0,   0}, 
 		   {  18,  35,  53,   70,   88,  105, 123, 140,  158, 175,  0,   0,   0,   0}, 
 		   {  28,  56,  84,   112,  140, 168, 196, 224,  252, 280,  0,   420, 0,   0}, 
 		   {  20,  40,  60,   80,   100, 120, 140, 160,  180,200,   0,    0,  0,   0}, 
 		   {  24,  47,  70,   94,  117,  140, 164, 187,  210,234,   0,    0,  0,   0}, 
 		   {   9,  18,  27,   36,   45,  54,  63,  72,   81,   90,  92, 92,  0,   0}, 
 		   {   14,  27,  41,   54,   67,  81,  94, 107, 121, 134,  138, 0, 0,  0},
 		   {  999, 999, 0,     0,    0,     0,    0,    0,   0,  0,    0,  0, 0, 0},
 		   {  2,    4,   2,   4,    2,    4,     2,  4,    1,   2,  1,    2,   1,   2}
 		   }; 
									   
	   // Read as itemPrices[row][column], mirroring itemValues.
	   itemPrices = new int[][]
			 {
									   {4500,9000, 13500, 18000, 22500, 27000, 31500, 36000, 40500, 45000, 49500, 49500, 0, 0}, 
									   {6000,12000, 18000, 24000, 30000, 36000, 42000, 48000, 54000, 60000, 66000, 66000, 0, 0}, 
									   {9000,18000, 27000, 36000, 45000, 54000, 63000, 72000, 81000, 90000, 99000, 0,    0, 0}, 
									   {10500, 21000, 31500,   42000,  52500,  63000, 73500, 84000, 94500,  105000, 0,   0,   0, 0}, 
									   {12000, 24000, 36000,   48000,  60000,  72000, 84000, 96000, 108000, 120000, 0, 132000,  0, 0}, 
									   {13500, 27000, 40500,   54000,  67500,  81000, 94500, 108000,121500,  135000, 0,   0,   0, 0}, 
									   {15000, 30000, 45000,   60000,  75000,  90000, 105000, 120000, 135000, 150000, 0, 0, 0, 0}, 
									   {3000,  6000, 9000,   12000, 15000, 18000, 21000, 24000,  27000,  30000, 33000, 33000, 0, 0}, 
									   {7500, 15000, 22500,   30000, 37500, 45000, 52500,  60000,  67500, 75000, 82500, 0, 0, 0},  
									   {100, 100, 0,0,0,0,0,0,0,0,0,0,0,0},
									   {90000,180000,90000,180000,90000,180000,90000,180000,90000,180000,90000,180000,90000,180000}
									   }; 	  
      
       // Twenty tiers; the constructor reads entries tier to tier+4.
       attackTiers = new int[]{  89,   90,  135,  179,  224, 269,  313, 358,  402,  446,  491,  536,  581,  626, 670,  714, 759,  804, 848, 904}; 
      
       // Only entry tier+4 is read here, as the starting health of enemy index 9.
       healthTiers= new int[]            {  24,47, 47, 70, 70,  93,93, 117, 117, 140, 140, 164, 164, 187,187, 210, 210, 234, 234,   350};      
	   expRewards = new int[]                                   								{    5,   7,  8,  11,   13,  18,  23, 23,  31,  38,  46,  54,  81,  107, 143, 179, 239, 299, 500, 500};      
       // Indexed by spellType-1 in spellHit.
       damageScales=  new double[]    { 1.0, 0.80,0.50,0.20}; 
       // Twenty entries, one per drop slot. A non-null entry marks the slot as occupied, and
       // drawSlots and pickUpDrop both depend on that.
       slotImages =  new Image[20];
       
       sprites = new Sprite[maxSlots];
       inventoryFull=false;
	   slotX =  new short[20];
	   slotY =  new short[20];
       slotState= new byte[20][6];
       nextSlot=0;
	   // Replaces the array made above with a shared reference, so writes through skillExp change
	   // GameScreen2.skillExpTable.
	   skillExp = GameScreen2.skillExpTable;
		   // Each enemy index gets an attack value from attackTiers by tier (levelNumber-1)/6:
		   // indices 0-2 use tier, 3-4 tier+1, 5-6 tier+2, 7-8 tier+3 and 9 tier+4. Level 1 gives
		   // 89,89,89,90,90,135,135,179,179,224. Tier+4 must stay below 20, so levelNumber must be
		   // at most 96.
		   for(int g=0; g<3;g++){
			   // Indices 0-8 start with zero health; only index 9 gets a nonzero value below.
			   health[0][g]=0;
			   monsterAttack[0][g]=(short) attackTiers[(GameScreen.levelNumber-1)/6];	   
		   }
		   for(int g=3; g<5;g++){
			   health[0][g]=0;
			   monsterAttack[0][g]=(short) attackTiers[(GameScreen.levelNumber-1)/6+1];	   
		   }
		   for(int g=5; g<7;g++){
			   health[0][g]=0;
			   monsterAttack[0][g]=(short) attackTiers[(GameScreen.levelNumber-1)/6+2];	   
		   }
		   for(int g=7; g<9;g++){
			   health[0][g]=0;
			   monsterAttack[0][g]=(short) attackTiers[(GameScreen.levelNumber-1)/6+3];	   
		   }
		  
		  
			 monsterAttack[0][9]=(short) attackTiers[(GameScreen.levelNumber-1)/6+4];
			 // Only index 9 starts with nonzero health, taken from healthTiers at tier+4; level 1
			 // gives 70.
			 health[0][9]=(short) healthTiers[(GameScreen.levelNumber-1)/6+4];
		// Indices 0-8, the zero-health ones, get phase 97; index 9 keeps whatever phase it already
		// had.
		for(int g=0; g<9;g++){
		 
		   GameScreen.level.phases[0][g]=(byte) 97;
	     } 
	  // Set last, so isInitialized reports true only after every table above is filled.
	  initialized=true;
		  
	   }
   
	   /**
	    * Each call draws every occupied slot and advances its age once, so a drop lasts 61 calls
	    * unless the hero picks it up first.
	    */
	   public void drawSlots(Graphics g) {
      
		for (int i = 0; i < 20; i++) {
		    if (slotImages[i] != null) {
		        // Draw at current position
		        DrawUtil.drawImageCentered(g, slotImages[i], slotX[i]+GameScreen.offsetX, slotY[i]-30+GameScreen.offsetY);
		        // The counter is a byte, but it is cleared at 61, well below the byte limit of
		        // 127.
		        slotState[i][5]++;
		        // Runs after the age increment. A pickup resets the age to 0, so the expiry check
		        // below does not fire for a slot already emptied.
		        pickUpDrop(i,g);
		        // Check if expired
		        if (slotState[i][5] > IDLE_LIMIT) {
		            // Clean up
		            slotImages[i] = null;
		            slotState[i][0] = 0;   
                    slotState[i][1] = 0;
                    slotState[i][2] = 0;
                    slotState[i][3] = 0;
                    slotState[i][4] = 0;
                    slotState[i][5] = 0;  // reset counter
		        }
		    }
		}
	}	
   
	/**
	 * Expects slotImages[i] to be non-null, which drawSlots ensures. Only an overlap with the
	 * hero's walkDown sprite at the drop's drawn position triggers a pickup.
	 */
	public void pickUpDrop(int i, Graphics g){
       if(GameScreen.hero.walkDown.overlapsImage(slotImages[i], slotX[i]+GameScreen.offsetX, slotY[i]-30+GameScreen.offsetY)){
        switch( slotState[i][0]) {
			 case 1:
			 case 2:
			 case 3:
			 case 4:
			 case 5:
			 case 6:
			 case 7:
			 case 8:
			 case 9:
			   if( GameScreen.inventory.slotCount < 24){
				   GameScreen.inventory.slotData[GameScreen.inventory.slotCount][0] =  slotState[i][0];
				   GameScreen.inventory.slotData[GameScreen.inventory.slotCount][1] =  slotState[i][1];
				   GameScreen.inventory.slotData[GameScreen.inventory.slotCount][2] =  slotState[i][2];
				   GameScreen.inventory.slotData[GameScreen.inventory.slotCount][3] =  slotState[i][3];
				   GameScreen.inventory.slotData[GameScreen.inventory.slotCount][4] =  slotState[i][4];
				   GameScreen.inventory.slotImages[GameScreen.inventory.slotCount] =   slotImages[i];
				   GameScreen.inventory.slotCount ++;
				   slotImages[i] = null;
		           slotState[i][0] = 0;   
				   slotState[i][1] = 0;
				   slotState[i][2] = 0;
				   slotState[i][3] = 0;
				   slotState[i][4] = 0;
				   slotState[i][5] = 0;  // reset counter 
				   GameScreen.hud.itemPopupTimer = 1; 
			   }
			   else inventoryFull=true;
			   break;
				// Potions stack by subtype: subtype 1 counts in inventory entry 0, column 5, and
				// subtype 2 counts in entry 1, which also gets the kind and subtype. Each stack
				// stops at 99, but the drop is consumed even when the stack is full.
				case 10:
							 if(slotState[i][1] ==1){
							   if( GameScreen.inventory.slotData[0][5]<99)
							   GameScreen.inventory.slotData[0][5]++; 
							 }
							 else{
							   GameScreen.inventory.slotData[1][0] =  slotState[i][0];
							   GameScreen.inventory.slotData[1][1] =  slotState[i][1];
							   if( GameScreen.inventory.slotData[1][5]<99)
							   GameScreen.inventory.slotData[1][5]++; 
							 }
							 // slot cleanup
							 slotImages[i] = null;
		           slotState[i][0] = 0;   
				   slotState[i][1] = 0;
				   slotState[i][2] = 0;
				   slotState[i][3] = 0;
				   slotState[i][4] = 0;
				   slotState[i][5] = 0;  // reset counter 
		           GameScreen.hud.itemPopupTimer = 1; // popup marker
				
				 break;
				case 11:
				
				     if( GameScreen.inventory.slotCount <24){
						   GameScreen.inventory.slotData[GameScreen.inventory.slotCount][0] =  slotState[i][0];
						   GameScreen.inventory.slotData[GameScreen.inventory.slotCount][1] =  slotState[i][1];
						   GameScreen.inventory.slotData[GameScreen.inventory.slotCount][2] =  slotState[i][2];
						   GameScreen.inventory.slotData[GameScreen.inventory.slotCount][3] =  slotState[i][3];
						   GameScreen.inventory.slotData[GameScreen.inventory.slotCount][4] =  slotState[i][4];
						   GameScreen.inventory.slotImages[GameScreen.inventory.slotCount] =   slotImages[i];
						   GameScreen.inventory.slotCount ++;
						   slotImages[i] = null;
		                   slotState[i][0] = 0;   
						   slotState[i][1] = 0;
						   slotState[i][2] = 0;
						   slotState[i][3] = 0;
						   slotState[i][4] = 0;
						   slotState[i][5] = 0;  // reset counter 
						   }
					   else inventoryFull=true;
					   break;
				case 12: // collectables
				// Subtypes 1-3 add gold, 4-6 restore mana and 7-9 restore hp. Whatever the
				// subtype, the drop is consumed by the cleanup after this switch.
				switch(slotState[i][1]) { 
				  case 1:
					   gold+=50;
					   // A popup already showing keeps its value; the gold is still added.
					   if(GameScreen.hud.goldPopupTimer==0){
						   GameScreen.hud.goldPopupTimer =1; // popup marker
						   GameScreen.hud.goldPopupValue=50;
					   }
					   break;
				   case 2:
					   gold+=100;
					   if(GameScreen.hud.goldPopupTimer==0){
						   GameScreen.hud.goldPopupTimer =1; // popup marker
						   GameScreen.hud.goldPopupValue=100;
					   }
					   break;
				   case 3:
					   gold+=500;
					   if(GameScreen.hud.goldPopupTimer==0){
						   GameScreen.hud.goldPopupTimer =1; // popup marker
						   GameScreen.hud.goldPopupValue=500;
					   }
					   break;
				   case 4:
					   // Adds the amount or clamps to maxMana. The popup still shows the full
					   // amount: with mana 245 and max 250, mana ends at 250 and the popup shows
					   // 10.
					   if(mana+10<maxMana) mana+=10;
					   else mana=maxMana;
					   GameScreen.hud.mpPopupTimer = 1; // popup marker
					   GameScreen.hud.mpPopupValue=10;
					   break;
				   case 5:
					   if(mana+20<maxMana) mana+=20;
					   else mana=maxMana;
					   GameScreen.hud.mpPopupTimer = 1; // popup marker
					   GameScreen.hud.mpPopupValue=20;
					   
					   break;
				   case 6:
					if(mana+50<maxMana) mana+=50;
					   else mana=maxMana;
					   GameScreen.hud.mpPopupTimer =1; // popup marker
					   GameScreen.hud.mpPopupValue=50;
					   break;
				   case 7:
					   if(hp+10<maxHp) hp+=10;
					   else hp=maxHp;
					   GameScreen.hud.hpPopupTimer = 1; // popup marker
					   GameScreen.hud.hpPopupValue=10;
					   break;
				   case 8:
					   if(hp+20<maxHp) hp+=20;
					   else hp=maxHp;
					   GameScreen.hud.hpPopupTimer = 1; // popup marker
					   GameScreen.hud.hpPopupValue=20;
					   break;
				   case 9:
					   if(hp+50<maxHp) hp+=50;
					   else hp=maxHp;
					   GameScreen.hud.hpPopupTimer = 1; // popup marker
					   GameScreen.hud.hpPopupValue=50;
					   break;
				   default:
					   break;
		   }			
				slotImages[i] = null;
				slotState[i][0] = 0;   
				slotState[i][1] = 0;
				slotState[i][2] = 0;
				slotState[i][3] = 0;
				slotState[i][4] = 0;
				slotState[i][5] = 0;  // reset counter 
	  
		break;
		
	   // Kind 0 or any unknown kind: the overlap has no effect and the drop stays on the ground.
	   default:
		  break;
	 
	  }
	}
	

   }
   
   /**
    * Rolls 1-100 and compares the roll against thresholds raised by bonus. With bonus 0 the
    * chances are 15% hp, 15% mana, 20% gold, 10% equipment, 15% potion and 25% nothing. A larger
    * bonus widens only the hp band and the empty band shrinks, so from bonus 25 every roll drops
    * something.
    */
   public void spawnItem(short x, short y) {
       int roll = DrawUtil.randomBelow(100) + 1;
       
       // Roll table for random item type/level
       if (roll <= 15+bonus) {
           slotState[nextSlot][0] = (byte) 12;
           // Roll 1-10 splits the subtype into the smallest at 60%, the middle at 30% and the
           // largest at 10%.
           int rollX = DrawUtil.randomBelow(10) + 1;
           if (rollX <= 6) {
               slotImages[nextSlot]  = DrawUtil.loadImage("Z007");
               slotState[nextSlot][1] = 7;
           } else if (rollX <= 9) {
               slotImages[nextSlot]  = DrawUtil.loadImage("Z008");
               slotState[nextSlot][1] = 8;
           } else {
               slotImages[nextSlot]  = DrawUtil.loadImage("Z009");
               slotState[nextSlot][1] = 9;
           }
       } else if (roll <= 30+bonus) {
           slotState[nextSlot][0] = (byte) 12;
           int rollX = DrawUtil.randomBelow(10) + 1;
           if (rollX <= 6) {
               slotImages[nextSlot]  = DrawUtil.loadImage("Z004");
               slotState[nextSlot][1] = 4;
           } else if (rollX <= 9) {
               slotImages[nextSlot]  = DrawUtil.loadImage("Z005");
               slotState[nextSlot][1] = 5;
           } else {
               slotImages[nextSlot]  = DrawUtil.loadImage("Z006");
               slotState[nextSlot][1] = 6;
           }
       } else if (roll <= 50+bonus) {
           slotState[nextSlot][0] = (byte) 12;
           int rollX = DrawUtil.randomBelow(10) + 1;
           if (rollX <= 6) {
               slotImages[nextSlot]  = DrawUtil.loadImage("Z001");
               slotState[nextSlot][1] = 1;
           } else if (rollX <= 9) {
               slotImages[nextSlot]  = DrawUtil.loadImage("Z002");
               slotState[nextSlot][1] = 2;
           } else {
               slotImages[nextSlot]  = DrawUtil.loadImage("Z003");
               slotState[nextSlot][1] = 3;
           }
       } else if (roll <= 60+bonus) {
           int lineRoll = DrawUtil.randomBelow(10) + 1;
           int abilityRoll = DrawUtil.randomBelow(21) + 1;  // 1-21
           int rarityRoll = DrawUtil.randomBelow(10) + 1;
           if(lineRoll==4) lineRoll=1;
           if(lineRoll==5) lineRoll=2;
           if(lineRoll==6) lineRoll=9;
           if(lineRoll==7) lineRoll=8;
           if(lineRoll==10) lineRoll=9;
          
           slotState[nextSlot][0] = (byte) lineRoll;
           slotState[nextSlot][2] = (byte) abilityRoll;
           
           // Rarity 1 at 60%, 2 at 30% and 3 at 10%.
           if (rarityRoll <= 6) {
               slotState[nextSlot][3] = 1;
           } else if (rarityRoll <= 9) {
               slotState[nextSlot][3] = 2;
           } else {
               slotState[nextSlot][3] = 3;
           }
           
           // Besides returning the letter, slotLetter writes the variant digit into
           // slotState[nextSlot][4]. It must run before the image name below reads that column.
           char lineLetter = slotLetter(lineRoll);
           
           // Below level 49, potency is 1-3 plus the tier. Level 13 gives 3-5, and level 48 gives
           // tier 7, so 8-10. From level 49 on, potency is a flat 1-10.
           if (GameScreen.levelNumber < 49) {
               int potencyRoll = DrawUtil.randomBelow(3) + 1;
               slotState[nextSlot][1] = (byte)(potencyRoll + (GameScreen.levelNumber-1)/6);
               // The char plus "0" turns the expression into String concatenation of the letter,
               // 0, the variant digit and the potency, and potency 10 adds two digits.
               slotImages[nextSlot]  = DrawUtil.loadImage(lineLetter + "0" + slotState[nextSlot][4]  + slotState[nextSlot][1]);
               
           } else {
               int potencyRoll = DrawUtil.randomBelow(10) + 1;
               slotState[nextSlot][1] = (byte) potencyRoll;
               slotImages[nextSlot]  = DrawUtil.loadImage(lineLetter + "0" + slotState[nextSlot][4] + slotState[nextSlot][1]);
           }
       }else if (roll <= 75+bonus) {
           slotState[nextSlot][0] = 10;
           
           // potionSize is 1 or 2 and picks the inventory stack in pickUpDrop.
           int potionSize = DrawUtil.randomBelow(2) + 1;
           // The image name depends only on potionSize.
           slotImages[nextSlot] = DrawUtil.loadImage("H00" + potionSize);
           slotState[nextSlot][1] = (byte) potionSize;
           
       } else {
           // Above 75 + bonus: nothing is dropped, and the slot keeps what it holds
           return;
       }
       
       // Store position, start the new drop's age and advance to the next slot
       slotX[nextSlot] = x; 
       slotY[nextSlot] = y; 
       // A reused slot starts its age from zero, so an overwritten drop does not carry over the
       // old drop's age.
       slotState[nextSlot][5] = 0;
       // After slot 19 the index wraps to 0, so the 21st drop replaces the first.
       if(nextSlot<19) nextSlot++; else nextSlot=0;
   }
  
   
   
   public boolean isInitialized(){
	 return initialized;   
   }	

   /**
    * Only spellType 1-4 does anything; any other value leaves dmg at 0 and health unchanged. Each
    * case also stores its unreduced value in damageA to damageD.
    */
   public short spellHit(short enemyLevel, short enemyFlag){
 	  short dmg = 0;
	  switch(GameScreen.hud.spellType) {
			case 1:
				   // Example: baseAttack 100, spell 2 at skill level 1 gives 100 * 0.80 * 2 = 160,
				   // and the short cast truncates any fraction.
				   damageA = (short) (this.baseAttack * this.damageScales[0] * (GameScreen.skillPanel.skillLevels[0]+1));
				   // The difference is cast to short, then multiplied as an int by 90-109 and
				   // divided by 100. With 160 and defense 0 the result is 144-174, capped at 999.
				   dmg = (short) (((short)(damageA-defense[enemyLevel][enemyFlag])* (DrawUtil.randomBelow(20)+90))/100);
				   if (dmg>999) dmg=999;
			       break;
		   case 2:
				   damageB = (short) (this.baseAttack * this.damageScales[1] * (GameScreen.skillPanel.skillLevels[1]+1));
				   dmg = (short)(((short)(damageB-defense[enemyLevel][enemyFlag])* (DrawUtil.randomBelow(20)+90))/100);
				   if (dmg>999) dmg=999;
				   break;
		 case 3:
				  damageC = (short) (this.baseAttack * this.damageScales[2] * (GameScreen.skillPanel.skillLevels[2]+1));
				  dmg= (short)(((short)(damageC-defense[enemyLevel][enemyFlag])* (DrawUtil.randomBelow(20)+90))/100);
				  if (dmg>999) dmg=999;
				  break;
		case 4:
				 damageD = (short) (this.baseAttack * this.damageScales[3] * (GameScreen.skillPanel.skillLevels[3]+1));
				 dmg= (short)(((short)(damageD-defense[enemyLevel][enemyFlag])* (DrawUtil.randomBelow(20)+90))/100);
				 if (dmg>999) dmg=999;
				 break;
	 }
	 // A spell weaker than the defense does no damage rather than healing.
	 if (dmg<0) dmg=0;
	 // Health is not floored here, so an enemy's entry can go below zero.
	 health[enemyLevel][enemyFlag] -= dmg;
	 return  dmg;
   }
   public short hitHero(short enemyLevel, short enemyFlag){
	    int dmg=0;
		// The enemy's value from monsterAttack minus armor, scaled to 90-109 percent and at least
		// 1. A value of 89 with armor 0 gives 80-97.
		dmg = (short)(((short) (monsterAttack[enemyLevel][enemyFlag]-this.armor) * (DrawUtil.randomBelow(20)+90))/100);
		if (dmg<=0) dmg = 1;
	   	hp -= dmg;
		return (short) dmg;

	}	 
	   
   public char slotLetter(int eid) {
	   int base = 32; // space when the line has no letter
	   switch ( eid) {
			case 1:
				base=65;
				slotState[nextSlot][4] = 0; 
				break;
			case 2:
				base=66;
				slotState[nextSlot][4] = 0; 
				break;
			case 3:
				base=67;
				slotState[nextSlot][4] = 1; 
				break;
			case 4:
				base=67;
			    slotState[nextSlot][4] = 2; 
				break;
			case 5:
				base=68;
				slotState[nextSlot][4] = 1; 
			    break;
			case 6:
				base=68;
				slotState[nextSlot][4] = 2; 
				break;
			case 7:
				base=68;
				slotState[nextSlot][4] = 3; 
				break;
			case 8:
				base=69;
				slotState[nextSlot][4] = 0; 
				break;
			case 9:
				base=70;
				slotState[nextSlot][4] = 0; 
				break;
		 default:
			 break;
			

	   }
       
		return (char) base;
	}
	            
	/**
	 * Like spellHit, but with baseAttack unscaled and a floor of 1 instead of 0, so a hit always
	 * takes something.
	 */
	public short swordHit(short enemyLevel, short enemyFlag) {
		short dmg = 0;
		// Example: baseAttack 200 against defense 50 gives 150 scaled to 135-163, and a critical
		// hit doubles that to 270-326.
		dmg = (short)(((short) (baseAttack-defense[enemyLevel][enemyFlag])* (DrawUtil.randomBelow(20)+90))/100);
		// One hit in ten doubles damage and sets criticalPending. The doubling happens before the 999
		// cap, and the result is never below 1.
		if (DrawUtil.randomBelow(100) < 10) {
			dmg += dmg;
			GameScreen.hud.criticalPending = true;
		}
		if (dmg>999) dmg=999;
		if (dmg<=0) dmg = 1;
		// Health is not floored here, so the entry can go below zero.
		health[enemyLevel][enemyFlag] -= dmg;
		return (short) dmg;
	}
 
   
   
   }
