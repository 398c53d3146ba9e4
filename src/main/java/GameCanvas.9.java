import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas whose handleKeyInput routes each newly pressed key by gameMode: 1 for the menu, where
 * bossPhase picks the sub-screen, 2 for level select, 3 for play with its pause menu, and 4 for
 * the shop.
 */
public final class GameCanvas extends Canvas {

    private int[][] tileMap; // 二维数组
    private int[][] collisionMap2;
    public final int[][][][] spriteFrames; // 4维数组

    private Main midlet;
    private int gameMode; // 游戏主界面状态
    private boolean menuChosen;
    private boolean running;
    private SoundPlayer music;
    public BossController player2;
    public Vector effects2;
    private Vector pickups;
    private boolean modeChanged;
    private int fontHeight;
    private int cameraY;
    private int playerIndex;
    private int frameCount;
    private int coins;
    private boolean keyLeft;
    private boolean downHeld;
    private boolean keyFire;
    private boolean keyBomb;
    private int combo;
    private Vector messages;
    private boolean animating;
    private int bossPhase;
    private byte dialogType;
    private String[] introLines;
    private int itemCount;
    private int hitCount;
    private boolean dirty;
    private int layoutIndex;
    private int page;
    private int[] costs;
    private int shopCursor;
    private int shopIndex;
    private int dialogState;
    private int screenState;
    private boolean invincible;
    private boolean infoOpen;
    private int comboCount;
    private int animStep;
    private int blinkStep;
    private boolean paused2;
    private String[] helpPages;
    private boolean canShoot;
    private int idleCounter;
    public boolean debugMode2;
    private int chainCount;
    private int credits;
    private int coins2;
    /**
     * Three item slots filled by the shop and used with keys 1, 3 and 7. -1 marks an empty slot.
     */
    private int[] comboIcons;
    private int weaponType;
    private int lastKey;
    private int weaponType2;
    private int coinsCollected;
    private int fireCooldown;
    private int cursorOffset;

    private void handleKeyInput() {

        // 本帧新按下的键
        frameCount = ~playerIndex & cameraY;
        // The snapshot must be taken after frameCount is computed. Swapping these two lines would
        // turn the mask into ~cameraY & cameraY, which is always 0.
        playerIndex = cameraY;
        // dirty is only raised here, never cleared. A frame with no new key leaves it unchanged.
        if (frameCount != 0) {
            dirty = true;
        }
        switch (gameMode) {
            case 1:
                switch (bossPhase) {
                	case 0:
                        switch (frameCount) {
                            case -3:
                            case 52:
                                animating = true;
                                // itemCount wraps within 0 to introLines.length-1. With an empty
                                // introLines, up leaves it at -1.
                                itemCount--;
                                if (itemCount < 0) {
                                    itemCount = introLines.length - 1;
                                }
                                return;

                            case -4:
                            case 54:
                                animating = true;
                                itemCount++;
                                if (itemCount > introLines.length - 1) {
                                    itemCount = 0;
                                }
                                return;

                            case -5:
                            case -6:
                            case 53:
                                switch (itemCount) {
                                	case 0:  // 开始
                                        setState(9);
                                        return;

                                    // Item 5 only switches dialogType from 0 to 1. With any other
                                    // dialogType the press falls through and does nothing.
                                    case 5:
                                        if (dialogType == 0) {
                                            dialogType = 1;
                                            return;
                                        }
                                        break;

                                    case 1: // 更多游戏
                                        // Any exception from platformRequest is swallowed, and the
                                        // MIDlet is flagged to stop either way.
                                        try {
                                            ((MIDlet)midlet).platformRequest("http://games.example/go/more");
                                        } catch (Exception e) {
                                        }
                                        midlet.stopped = true;
                                        return;
                                        
                                    case 2: // 游戏说明
                                        setState(1);
                                        messages = null;
                                        messages = new Vector();
                                        messages = wrapText("[游戏简介]/  /"             
                                                			 + "·游戏内容：/"             
                                                			 + "这是一款射击类的游戏。在游戏中，玩家操纵自己的战机，将入侵的敌人打败。/"
                                                			 + "·关于道具：/"
                                                			 + "在游戏中，有一些必要的道具，玩家可以用来增强自己的能力。/"
                                                			 + "·任务失败条件：/"
                                                			 + "玩家的战机能量消耗完，被炸毁。/"
                                                			 + "·任务完成条件：/"
                                                			 + "击败守关的大型战斗机器。/"
                                                			 + " /[游戏操作]/  /"
                                                			 + "·移动操作：/"
                                                			 + "左右移动：导航左、右键，数字4、6键。/"
                                                			 + "向上：导航上键，数字2键。/"
                                                			 + "向下：导航下键，数字8键。/"
                                                			 + "·使用道具：/"
                                                			 + "数字键1、3、7键使用对应的道具。/"
                                                			 + "·游戏中菜单：/"
                                                			 + "使用右软键可以调出游戏中菜单。");
                                        return;

                                    case 3: // 声音设置
 									    setState(2);
                                        return;

                                    case 4:
                                        setState(8);
                                        return;

                                    case 9:
 									    setState(3);
                                        return;
                                }
                                break;
                        }
                        
                        break;
                        
                    case 1:
                        switch (frameCount) {
                            case -1:
                            case 50:
                                combo += 10;
                                // Up steps by 10 and never goes past 10.
                                if (combo > 10) {
                                    combo = 10;
                                    return;
                                }

                                return;
                            case -2:
                            case 56:
                                combo -= 10;
                                // combo is kept between 290 - messages.size()*fontHeight and 10.
                                // Example: 30 lines at fontHeight 12 give a range of -70 to 10.
                                // When the text is shorter than 280 pixels, the lower bound
                                // exceeds 10, and a down press moves combo up to that bound.
                                if (combo + (messages.size() * fontHeight) < 290) {
                                    combo = 290 - (messages.size() * fontHeight);
                                    return;
                                }

                                return;
                            case -7:
                                combo = 10;
                                // Back resets combo to 10, so the text reopens at its starting
                                // offset.
                                setState(0);
                                break;
                        }
                        break;
                        
                    case 2:
                        switch (frameCount) {
                            case -5:
                            case -6:
                            case 53:
                                // isMuted() returns an int that is compared with 1. The track is
                                // re-prepared before either toggle.
                                if (music.isMuted() == 1) {
                                    music.resourceName = "/menu.mid";
                                    music.prepare();
                                    music.unmute();
                                    return;
                                }
                                music.resourceName = "/menu.mid";
                                music.prepare();
                                music.mute();
                                return;
                            case -7:
                                hitCount = 0;
                                setState(0);
                                break;
                        }
                        break;
                    case 8:
                    	switch (frameCount) {
                            case -7:
                                combo = 10;
                                setState(0);
                                break;
                        }
                        break;
                    case 9:
                    	switch (frameCount) {
                            case -3:
                            case 52:
                                animating = true;
                                // Adding 2 modulo 3 steps back by one: 0 to 2, 2 to 1, 1 to 0.
                                // cursorOffset stays in 0 to 2 as long as it starts non-negative.
                                cursorOffset = (cursorOffset + 2) % 3;
                                return;
                            case -4:
                            case 54:
                                animating = true;
                                cursorOffset = (cursorOffset + 1) % 3;
                                return;

                            case -5:
                            case -6:
                            case 53:
                            	// Confirm moves to mode 2 and raises modeChanged, so the mode
                            	// switch is picked up.
                            	gameMode = 2;
                            	modeChanged = true;
                                return;                                
                           
                            case -7:
                                hitCount = 0;
                                setState(0);
                                break;
                        }
                        break;
                    case 10:
                    	switch (frameCount) {
                            case -6: // 更多
                                try {
                                    ((MIDlet)midlet).platformRequest("http://games.example/go/more");
                                } catch (Exception e) {
                                }
                                midlet.stopped = true;
                                return;
                        		
                            case -7:
                                combo = 10;
                                setState(0);
                                break;
                        }
                        break;
                }
                break;
                
            case 2: //选择关卡
            	switch (frameCount) {
                    case -3:
                    case 52:
                        layoutIndex--;
                        if (layoutIndex < 0) {
                            layoutIndex = 3;
                        }
                        // layoutIndex wraps within 0 to 3, and page follows as 2, 5, 8 or 11.
                        page = 2 + layoutIndex * 3;
                        return;

                    case -4:
                    case 54:
                        layoutIndex++;
                        if (layoutIndex > 3) {
                            layoutIndex = 0;
                        }
                        page = 2 + layoutIndex * 3;
                        return;

                    case -5:
                    case -6:
                    case 53:
                        // Confirm enters mode 101, while -7 returns to mode 1 and raises
                        // modeChanged.
                        gameMode = 101;
                        return;
                	
                    case -7:
                    	gameMode = 1;
                    	modeChanged = true;
                        break;
                }
                
                break;
                
            case 3:  // 游戏进行中
                if (paused2) {
                	if (frameCount == -1 && !menuChosen) {
                		if (infoOpen) {
                            combo += 10;
                            if (combo > 10) {
                                combo = 10;
                                return;
                            }
                            return;
                        }

                        if (comboCount > 0) {
                            comboCount--;
                            blinkStep = 0;
                        }
                	} else if (frameCount == -2 && !menuChosen) {
                		if (infoOpen) {
                            combo -= 10;
                            if (combo + (messages.size() * fontHeight) < 290) {
                                combo = 290 - (messages.size() * fontHeight);
                                return;
                            }
                            return;
                        }

                        // comboCount stays within 0 to helpPages.length-2. With fewer than two
                        // help pages, down never moves it.
                        if (comboCount < helpPages.length - 2) {
                            comboCount++;
                            blinkStep = 0;
                        }
                	} else if (frameCount == -5 || frameCount == -6 || frameCount == 53) {
                    	// After a confirm, menuChosen blocks the up and down handlers above until
                    	// the menu is reopened. This confirm branch does not check it, so further
                    	// confirms still act.
                    	menuChosen = true;

                        switch (comboCount) {
                            case 0: // 继续游戏
                                paused2 = false;
            					if (!music.muted) {
            						music.resume();
            					}
                                break;
                            case 1: // 游戏说明
                            	if (!infoOpen) {
                            		infoOpen = true;
                            		messages = null;
                                    messages = new Vector();
                                    messages = wrapText("[游戏简介]/  /"             
                                                			 + "·游戏内容：/"             
                                                			 + "这是一款射击类的游戏。在游戏中，玩家操纵自己的战机，将入侵的敌人打败。/"
                                                			 + "·关于道具：/"
                                                			 + "在游戏中，有一些必要的道具，玩家可以用来增强自己的能力。/"
                                                			 + "·任务失败条件：/"
                                                			 + "玩家的战机能量消耗完，被炸毁。/"
                                                			 + "·任务完成条件：/"
                                                			 + "击败守关的大型战斗机器。/"
                                                			 + " /[游戏操作]/  /"
                                                			 + "·移动操作：/"
                                                			 + "左右移动：导航左、右键，数字4、6键。/"
                                                			 + "向上：导航上键，数字2键。/"
                                                			 + "向下：导航下键，数字8键。/"
                                                			 + "·使用道具：/"
                                                			 + "数字键1、3、7键使用对应的道具。/"
                                                			 + "·游戏中菜单：/"
                                                			 + "使用右软键可以调出游戏中菜单。");
                            	}
                                break;
                            case 2: // 声音
                            	// The first confirm on this item only sets invincible. Only a
                            	// confirm made while it is already set toggles the mute state.
                            	if (!invincible) {
                                    invincible = true;
                                    break;
                                }
         						if (music.isMuted() == 1) {
         							music.unmute();
         							break;
         						}
         						music.mute();
                                break;
                            case 3:
                            	gameMode = 6;
                                break;
                            case 4: // 退出
                            	midlet.stopped = true;
                                break;
                        }

                        break;
                	} else if (frameCount == -7) {
     					// Back closes at most one sub-view, info first. It also always unpauses
     					// and resumes music unless muted.
     					if (infoOpen) {
     						infoOpen = false;
     					} else if (invincible) {
     						invincible = false;
     					}
     					paused2 = false;
     					if (!music.muted) {
     						music.resume();
     					}
     				}
                    break;
                }

                // 右软键打开游戏中菜单
                if (frameCount == -6) {
                    // This is reached only while not paused, because the paused block above always
                    // breaks. While paused, -6 acts as a confirm instead. Opening the menu resets
                    // the cursor and both sub-views, and clears the menuChosen lock, which is
                    // cleared nowhere else.
                    paused2 = true;
                    animStep = 0;
                    blinkStep = 0;
                    comboCount = 0;
                    invincible = false;
                    infoOpen = false;
                    menuChosen = false;
                    break;
                }

                switch (screenState) {
                	case 0:
                		break;
                    case 1:
                    case 2:
                    case 3:
                        if (!player2.alive) break;
                        
                        // Velocity is zeroed every frame, so releasing all keys stops the ship.
                        // The first two flags set vertical speed and the last two set horizontal
                        // speed. When both opposing flags are set, the later line wins: downHeld
                        // over keyLeft, and keyBomb over keyFire.
                        player2.velocityX = 0;
                        player2.velocityY = 0;
                        
                        if( keyLeft ) player2.velocityY =-4;
                        if( downHeld ) player2.velocityY =4;
                        if( keyFire ) player2.velocityX =-4;
                        if( keyBomb ) player2.velocityX =4;
                        // Diagonals scale by 3/4 with truncation toward zero, so 4 becomes 3 and
                        // -4 becomes -3 on each axis.
                        if( player2.velocityX!=0 && player2.velocityY!=0 ) {
                            player2.velocityX=player2.velocityX*3/4;
                            player2.velocityY=player2.velocityY*3/4;
                        }
                        
                        // 48+1, 48+3 and 48+7 are Canvas.KEY_NUM1, KEY_NUM3 and KEY_NUM7, each
                        // bound to one slot of comboIcons, where -1 means empty. Values 0 to 2 add
                        // 35, 70 or 105 health, capped at chainCount, and value 2 sets health to
                        // chainCount outright. Values 3, 4 and 5 select weaponType 2, 3 and 4 and
                        // set lastKey to 100. The slot is emptied after use whatever it held,
                        // including values above 5 that match no branch.
                        if( coins==48+1 ) {
                            if( comboIcons[0]!=-1 ) {
                                if( comboIcons[0]<3 ) {
                                    pickups.addElement( new int[]{ 0, 0, 4, 6, 2, 1 });
                                    pickups.addElement( new int[]{ 0, 8, 6, 6, 2, 2 });
                                    pickups.addElement( new int[]{ 0, -8, 8, 6, 2, 6 });
                                    pickups.addElement( new int[]{ 0, 0, 12, 6, 2, 10 });
                                    player2.health+=35*(1+comboIcons[0]);
                                    if( player2.health>chainCount ) player2.health=chainCount;
                                    if( comboIcons[0]==2 ) player2.health=chainCount;
                                } else {
                                    if( comboIcons[0]==3 ) { weaponType=2; lastKey=100; }
                                    else if( comboIcons[0]==5 ) { weaponType=4; lastKey=100; }
                                    else if( comboIcons[0]==4 ) { weaponType=3; lastKey=100; }
                                }

                                comboIcons[0]=-1;
                            }
                        } else if( coins==48+3 ) {
                            if( comboIcons[1]!=-1 ) {
                                if( comboIcons[1]<3 ) {
                                    pickups.addElement( new int[]{ 0, 0, 4, 6, 2, 1 });
                                    pickups.addElement( new int[]{ 0, 8, 6, 6, 2, 2 });
                                    pickups.addElement( new int[]{ 0, -8, 8, 6, 2, 6 });
                                    pickups.addElement( new int[]{ 0, 0, 12, 6, 2, 10 });
                                    player2.health+=35*(1+comboIcons[1]);
                                    if( player2.health>chainCount ) player2.health=chainCount;
                                    if( comboIcons[1]==2 ) player2.health=chainCount;
                                } else {
                                    if( comboIcons[1]==3 ) { weaponType=2; lastKey=100; }
                                    else if( comboIcons[1]==5 ) { weaponType=4; lastKey=100; }
                                    else if( comboIcons[1]==4 ) { weaponType=3; lastKey=100; }
                                }

                                comboIcons[1]=-1;
                            }
                        } else if( coins==48+7 ) {
                            if( comboIcons[2]!=-1 ) {
                                if( comboIcons[2]<3 ) {
                                    pickups.addElement( new int[]{ 0, 0, 4, 6, 2, 1 });
                                    pickups.addElement( new int[]{ 0, 8, 6, 6, 2, 2 });
                                    pickups.addElement( new int[]{ 0, -8, 8, 6, 2, 6 });
                                    pickups.addElement( new int[]{ 0, 0, 12, 6, 2, 10 });
                                    player2.health+=35*(1+comboIcons[2]);
                                    if( player2.health>chainCount ) player2.health=chainCount;
                                    if( comboIcons[2]==2 ) player2.health=chainCount;
                                } else {
                                    if( comboIcons[2]==3 ) { weaponType=2; lastKey=100; }
                                    else if( comboIcons[2]==5 ) { weaponType=4; lastKey=100; }
                                    else if( comboIcons[2]==4 ) { weaponType=3; lastKey=100; }
                                }

                                comboIcons[2]=-1;
                            }
                        }
                        
                        // While running is set, shots are fired automatically on every cooldown
                        // expiry. Otherwise a shot needs the fire key tested further down.
                        if( running ) {
                            // 48 is Canvas.KEY_NUM0. With 500 or more credits it trades 500 of
                            // them for weaponType 1, and with fewer it does nothing. In both cases
                            // no shot is fired this frame.
                            if( coins==48 ) {
                                if( credits>=500 ) {
                                    weaponType=1;
                                    lastKey=100;
                                    credits-=500;
                                }
                                break;
                            }
                            
                            if( canShoot ) break;
                            
                            // This is a post-decrement, so the test sees the old value and a
                            // cooldown of N lets the next shot through N+2 frames later. Example:
                            // 2 becomes 1, 0 and -1, and on the fourth frame -1 < 0 fires. When
                            // nothing is fired, the counter keeps falling below zero and the test
                            // passes on every frame.
                            if( fireCooldown--<0 ) {
                                switch( weaponType2 ) {
                                    case 0:
                                        // Each velocity component is the TrigMath result shifted
                                        // right 8 bits, which divides by 256 rounding toward
                                        // negative infinity. The centre shot uses angle 270, and
                                        // the side shots use 245/295 and 225/315, 25 and 45 either
                                        // side. The fifth element 2+(coinsCollected<<2) gives 2,
                                        // 6, 10 and 14 for coinsCollected 0 to 3.
                                        effects2.addElement( new int[] { player2.posX, player2.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 2+(coinsCollected<<2), 7});
                                        fireCooldown = 2;
                                        break;
                                    case 1:
                                        // The x components are fixed at -1 and +1, so the six
                                        // shots drift left and right in three rows 8 apart, at
                                        // y-14, y-6 and y+2.
                                        effects2.addElement( new int[] { player2.posX-10, player2.posY-14, -1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                        effects2.addElement( new int[] { player2.posX+10, player2.posY-14, 1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                        effects2.addElement( new int[] { player2.posX-10, player2.posY-6, -1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                        effects2.addElement( new int[] { player2.posX+10, player2.posY-6, 1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                        effects2.addElement( new int[] { player2.posX-10, player2.posY+2, -1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                        effects2.addElement( new int[] { player2.posX+10, player2.posY+2, 1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                        fireCooldown = 8;
                                        break;

                                    case 2:
                                        // A coinsCollected outside 1 to 3 fires nothing and leaves
                                        // fireCooldown below zero, so the test passes again next
                                        // frame.
                                        switch( coinsCollected ) {
                                            case 3:
                                                effects2.addElement( new int[] { player2.posX, player2.posY-30, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 7, 10 });
                                                effects2.addElement( new int[] { player2.posX-10, player2.posY-20, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 7, 10 });
                                                effects2.addElement( new int[] { player2.posX+10, player2.posY-20, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 7, 10 });
                                                fireCooldown = 12;
                                                break;
                                            case 2:
                                                effects2.addElement( new int[] { player2.posX-5, player2.posY-30, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 7, 10 });
                                                effects2.addElement( new int[] { player2.posX+5, player2.posY-30, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 7, 10 });
                                                fireCooldown = 12;
                                                break;
                                            case 1:
                                                effects2.addElement( new int[] { player2.posX, player2.posY-30, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 7, 10 });
                                                fireCooldown = 12;
                                                break;
                                        }
                                        break;

                                    case 3:
                                        switch( coinsCollected ) {
                                            case 3:
                                                effects2.addElement( new int[] { player2.posX, player2.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 6, 7 });
                                                effects2.addElement( new int[] { player2.posX-5, player2.posY-14, (TrigMath.mulCos( 12, 245 )>>8), (TrigMath.mulSin( 12, 245 )>>8), 6, 7 });
                                                effects2.addElement( new int[] { player2.posX+5, player2.posY-14, (TrigMath.mulCos( 12, 295 )>>8), (TrigMath.mulSin( 12, 295 )>>8), 6, 7 });
                                                effects2.addElement( new int[] { player2.posX-8, player2.posY-14, (TrigMath.mulCos( 12, 225 )>>8), (TrigMath.mulSin( 12, 225 )>>8), 6, 7 });
                                                effects2.addElement( new int[] { player2.posX+8, player2.posY-14, (TrigMath.mulCos( 12, 315 )>>8), (TrigMath.mulSin( 12, 315 )>>8), 6, 7 });
                                                fireCooldown = 4;
                                                break;
                                            case 2:
                                                effects2.addElement( new int[] { player2.posX, player2.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 6, 7 });
                                                effects2.addElement( new int[] { player2.posX-5, player2.posY-14, (TrigMath.mulCos( 12, 245 )>>8), (TrigMath.mulSin( 12, 245 )>>8), 6, 7 });
                                                effects2.addElement( new int[] { player2.posX+5, player2.posY-14, (TrigMath.mulCos( 12, 295 )>>8), (TrigMath.mulSin( 12, 295 )>>8), 6, 7 });
                                                fireCooldown = 4;
                                                break;
                                            case 1:
                                                effects2.addElement( new int[] { player2.posX, player2.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 6, 7 });
                                                fireCooldown = 4;
                                                break;
                                        }
                                        break;
                                }
                            }
                            break;
                        }

                        // 未按开火键：计数满100后置位canShoot
                        if( coins!=-5 && coins!=53 ) {
                            if (!canShoot) {
                            	if (idleCounter < 100) {
                                    idleCounter++;
                                    break;
                                }
                                canShoot = true;
                            }
                            break;
                        }

                        if( canShoot ) break;
                        // A fire press before the limit restarts the idle count from 0.
                        idleCounter = 0;

                        if( fireCooldown--<0 ) {
                            switch( weaponType2 ) {
                                case 0:
                                    effects2.addElement( new int[] { player2.posX, player2.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 2+(coinsCollected<<2), 7});
                                    fireCooldown = 2;
                                    break;
                                case 1:
                                    effects2.addElement( new int[] { player2.posX-10, player2.posY-14, -1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                    effects2.addElement( new int[] { player2.posX+10, player2.posY-14, 1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                    effects2.addElement( new int[] { player2.posX-10, player2.posY-6, -1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                    effects2.addElement( new int[] { player2.posX+10, player2.posY-6, 1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                    effects2.addElement( new int[] { player2.posX-10, player2.posY+2, -1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                    effects2.addElement( new int[] { player2.posX+10, player2.posY+2, 1, (TrigMath.mulSin( 10, 270 )>>8), 0, 0 });
                                    fireCooldown = 8;
                                    break;

                                // Unlike the automatic branch, weapon 2 here fires a single shot
                                // with 20, 20, whatever coinsCollected is.
                                case 2:
                                    effects2.addElement( new int[] { player2.posX, player2.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 20, 20 });
                                    fireCooldown = 12;
                                    break;

                                case 3:
                                    switch( coinsCollected ) {
                                        case 3:
                                            effects2.addElement( new int[] { player2.posX, player2.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 6, 7 });
                                            effects2.addElement( new int[] { player2.posX-5, player2.posY-14, (TrigMath.mulCos( 12, 245 )>>8), (TrigMath.mulSin( 12, 245 )>>8), 6, 7 });
                                            effects2.addElement( new int[] { player2.posX+5, player2.posY-14, (TrigMath.mulCos( 12, 295 )>>8), (TrigMath.mulSin( 12, 295 )>>8), 6, 7 });
                                            effects2.addElement( new int[] { player2.posX-8, player2.posY-14, (TrigMath.mulCos( 12, 225 )>>8), (TrigMath.mulSin( 12, 225 )>>8), 6, 7 });
                                            effects2.addElement( new int[] { player2.posX+8, player2.posY-14, (TrigMath.mulCos( 12, 315 )>>8), (TrigMath.mulSin( 12, 315 )>>8), 6, 7 });
                                            fireCooldown = 4;
                                            break;
                                        case 2:
                                            effects2.addElement( new int[] { player2.posX, player2.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 6, 7 });
                                            effects2.addElement( new int[] { player2.posX-5, player2.posY-14, (TrigMath.mulCos( 12, 245 )>>8), (TrigMath.mulSin( 12, 245 )>>8), 6, 7 });
                                            effects2.addElement( new int[] { player2.posX+5, player2.posY-14, (TrigMath.mulCos( 12, 295 )>>8), (TrigMath.mulSin( 12, 295 )>>8), 6, 7 });
                                            fireCooldown = 4;
                                            break;
                                        case 1:
                                            effects2.addElement( new int[] { player2.posX, player2.posY-14, (TrigMath.mulCos( 12, 270 )>>8), (TrigMath.mulSin( 12, 270 )>>8), 6, 7 });
                                            fireCooldown = 4;
                                            break;
                                    }
                                    break;
                            }
                        }
                        break;
                        
                    default:
                        break;
                }

                break;
            case 4:  // 商店

                switch (frameCount) {
                    case -1:
                    case 50:
                        // While shopIndex is 4, navigation and purchase input are ignored. Only -7
                        // switches into that state, setting dialogState to 5.
                        if (shopIndex != 4) {
                            shopCursor--;
                            if (shopCursor < 0) {
                                shopCursor = 0;
                            }

                            return;
                        }
                        break;

                    case -2:
                    case 56:
                        if (shopIndex != 4) {
                            shopCursor++;
                            // The cursor is clamped to 0 to 5 without wrapping, so costs must hold
                            // at least six entries.
                            if (shopCursor > 5) {
                                shopCursor = 5;
                            }

                            return;
                        }
                        break;

                    case -5:
                    case -6:
                    case 53:
                        if (shopIndex != 4) {
                            if (coins2 >= costs[shopCursor]) {
                            	int gotSlot = 1;
                                // The first empty slot among comboIcons[0..2] is used, via index
                                // i-1, and coins2 is reduced only when a slot is found. The
                                // outcome goes into shopIndex: 1 means bought, 2 means no free
                                // slot with coins2 unchanged, and 3 means not enough coins2. Each
                                // outcome sets dialogState to 40.
                                for (int i = 1; i < 4; i++) {
                                    if (comboIcons[i - 1] == -1) {
                                        comboIcons[i - 1] = shopCursor;
                                        coins2 -= costs[shopCursor];
                                        gotSlot = 0;
                                        break;
                                    }
                                }
                                if (gotSlot == 1) {
                                    shopIndex = 2;
                                    dialogState = 40;
                                } else {
                                    shopIndex = 1;
                                    dialogState = 40;
                                }
                            } else {
                                shopIndex = 3;
                                dialogState = 40;
                                return;
                            }
                            
                            return;
                        }
                        break;
                        
                    case -7:
                        if (shopIndex != 4) {
                            shopIndex = 4;
                            dialogState = 5;
                            return;
                        }
                        break;
                }
                
                break;
        }
    }
    
    /**
     * This is an axis-aligned box test on centres and half extents. The boxes count as overlapping
     * unless the centre distance on either axis exceeds the summed half extents, so touching edges
     * count as a hit. Example: x1=0, hw1=5, x2=10, hw2=5 gives 10, which is not above 10, so the x
     * test passes.
     */
    private static boolean boxesOverlap(
            int x1,
            int y1,
            int hw1,
            int hh1,
            int x2,
            int y2,
            int hw2,
            int hh2) {
        if (TrigMath.abs(x1 - x2) > (hw1 + hw2)) {
            return false;
        }

        if (TrigMath.abs(y1 - y2) > (hh1 + hh2)) {
            return false;
        }
        return true; //碰撞发生true
    }
}
