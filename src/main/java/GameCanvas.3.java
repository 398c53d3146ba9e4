import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas {
	private int[][] tileMap;
	private int[][] bossFrames;
	private int[][] effectFrames;
	private int[][][][] animFrames2;
	public final int[][][][] spriteFrames;

	private int gameMode;

    private boolean soundOn;    //是否开启音乐
    private SoundPlayer music;
    
    public BossController player2;
    public SpriteRenderer hud;
    private Image arrowSymbol;
    private Image[] images;
    public  int score;
    public Vector events, effects2;
    private Image logoImage;
    private String[][] imagePaths1d;
    private String[] menuImagePaths;
    private Image arrow;
    private String[] endPaths;
    private  int imageCount;
    private String[] helpStrings;

    private int helpStringY;
    private String[] creditsImagePaths;
    private int creditsY;
    private int animCounter,cursorX,cursorY;
    private boolean animating;
    private int bossPhase,itemCount;
    private int hitCount;

    private StringBuffer textBuffer;
    private boolean dirty;
    private String[] arrowPaths;  //箭头图片地址数组
    private int layoutIndex, page;
    private Image bannerImage;
    private int shopIndex, dialogState, dialogWidth;
    private int bossTimer;
    private int hudUnusedPlaceholderGuard;
    public boolean debugMode2;
    private int chainCount,bonusTimer,credits;
    private int coins2;
    private int[] comboIcons;
    private int weaponType2, coinsCollected, fireCooldown,extraPlayer;  
    private int cursorOffset;

    // Frees the current screen's images, loads the ones for gameMode and resets that screen's state
    private void reloadStage(){
    	// Drop every reference to the previous screen's images, stop the music and request a
    	// collection, so the old set can be reclaimed before the new one is allocated. The images
    	// held in arrow, logoImage and bannerImage are not cleared here, so they load only once.
    	int n = images!=null?images.length:0;
    	for(int i=0;i< n;i++)images[i]= null;
    	images=null;
    	music.stop();
    	System.gc();
    	imageCount=0;
        // A gameMode outside 0 to 5 leaves images null and imageCount 0.
        switch(gameMode){
            case 0:{
                imageCount= helpStrings.length;
                this.images=new Image[imageCount];
                for(int i=0;i<imageCount;i++){
                    try{
                        // A path that fails to load leaves its slot null, so drawing code has to
                        // allow null entries.
                        images[i]=Image.createImage(helpStrings[i]);
                    }catch(Exception e){}
                    // serviceRepaints blocks until the pending paint has finished, so the screen
                    // refreshes after each image even while this loop holds the calling thread.
                    repaint();  
                    serviceRepaints();
                }
                break;
            }
            case 1: {
                imageCount=menuImagePaths.length;
                this.images=new Image[imageCount];
                for(int j=0;j<imageCount;j++){
                    try{
                    	if (arrow==null){
                            this.arrow=Image.createImage("/jiantou.png"); 
                    	}
                        this.images[j]=Image.createImage(menuImagePaths[j]);
                    	
                    }catch(Exception e){}
                    repaint();  //repaint the image
                    serviceRepaints();
                }
              break;
            }
            case 2:{
                imageCount=arrowPaths.length;
                this.images=new Image[imageCount];
                for(int i=0;i<imageCount;i++){
                    try{
                        images[i]=Image.createImage(arrowPaths[i]);
                    }catch(Exception e){}
                    repaint();
                    serviceRepaints();
                }
                break;
            }
            case 3:{
                // bossTimer must be a valid row index of imagePaths1d.
                imageCount=imagePaths1d[bossTimer].length;
                this.images=new Image[imageCount];
                for(int i=0;i<imageCount;i++){
                    if(i==0){
                        try{
                        	if (logoImage==null){
                        		logoImage=Image.createImage("/wudi.png");
                        		
                        	}
                            // Slot 0 appends the level number to its stored path, e.g. bossTimer 2
                            // loads that path followed by "2.png".
                            images[i]=Image.createImage(imagePaths1d[bossTimer][i]+bossTimer+".png");
                        }catch(Exception e){}
                    }else{
                        if (i==17){
                            try{
                                // Slot 17 ignores the table and picks its image by layoutIndex,
                                // e.g. layoutIndex 0 loads "/fighters1.png". It is only reached
                                // when the row has more than 17 entries.
                                images[i]=Image.createImage("/fighters"+(layoutIndex+1)+".png");                              
                            }catch(Exception e){}
                        }else{
                            try{
                                if(imagePaths1d[bossTimer][i]!="") images[i]=Image.createImage(imagePaths1d[bossTimer][i]);
                            }catch(Exception e){}
                        }
                    }
                    repaint();
                    serviceRepaints();
                }
                break;
            }
            case 4:{
                imageCount=endPaths.length;
                this.images=new Image[imageCount];
                for(int i=0;i<imageCount;i++){
                    try{
                    	if (bannerImage==null){
                    		bannerImage=Image.createImage("/shou.png");
                    		
                    	}
                        images[i]=Image.createImage(endPaths[i]);
                    }catch(Exception e){}
                    repaint();
                    serviceRepaints();
                }
                break;
            }
            case 5:{
                imageCount=creditsImagePaths.length;
                this.images=new Image[imageCount];
                for(int i=0;i<imageCount;i++){
                    try{
                        images[i]=Image.createImage(creditsImagePaths[i]);
                    }catch(Exception e){}
                    repaint();  
                    serviceRepaints();
                }
            	break;
            }
            default:{
                break;
            }
        }
    	// The per-screen state is reset after loading, and every mode from 1 to 5 returns from
    	// here.
    	switch(gameMode){
            case 0:{
                helpStringY=20;
                break;
            }
            case 1:{

            	cursorOffset=0;
          
                score=50;
                animCounter=0;
                cursorX=0;
                cursorY=0;
                animating=false;
                bossPhase=0;
                itemCount = 0;
                hitCount = 0;
                // The buffer is cleared in place, so textBuffer must already exist.
                textBuffer.delete(0,textBuffer.length());
                dirty=true;
                try
                {
                    arrowSymbol = Image.createImage("/tiao.png");
                }
                catch(IOException exception) { }
                // The music was already stopped above, so with sound off this screen stays silent.
                if(soundOn){
                    music.resourceName="/menu.mid";
                    music.prepare();
                }
                return;
            }
            case 2:{
                // The bonus timer starts from the current chainCount.
                bonusTimer = chainCount;
                credits=0;
                coins2=0;
                // comboIcons needs at least three slots.
                comboIcons[0]=-1;
                comboIcons[1]=-1;
                comboIcons[2]=-1;
                //------------角色配置--------------
                player2=new BossController(this);
                player2.mode=0;
                player2.setPosition(193,320);
                player2.setOffset(3,4);
                player2.loadStage(this.tileMap,animFrames2,0,0,null);
                player2.velocityX=0;
                player2.velocityY=0;
                weaponType2=0;
                coinsCollected=1;
                fireCooldown=2;
                extraPlayer=0;
                effects2=new Vector();
                layoutIndex=0;
             	page=0;
                if(soundOn){            
                    music.resourceName="/select.mid";
                    // Only this screen sets loop. The menu screen keeps whatever loop value the
                    // music already has.
                    music.loop=false;
                    music.prepare();
                }
                return;
            }
            case 3:{

                loadLevel();
                return;
            }
            case 4:{

                    shopIndex = 0;
                    dialogState=0;
                    dialogWidth = 40;
                    dirty = true;
             
                
                return;
            }
            case 5:{

                creditsY = 400;
                return;
            }
            default:{
                break;
            }
        }
    }

    /**
     * Returns null on any load failure instead of throwing.
     */
    private static Image loadImage(final String name){
    	try{
    	return Image.createImage(name);    	
    	}catch(Exception e){}
    	return null;
    }
}
