package angel;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

/**
 * GameCanvas - canvas principale del gioco: cambio di scena e caricamento delle immagini.
 */

public class GameCanvas extends Canvas implements Runnable, CommandListener {

    // ====== Costanti di Gioco ======
    private static final int MOVE_STEP = 4;
    /**
     * Must equal the inner dimension of actorFrames (12) and the frame-loop bound used for row 0.
     */
    private static final int ACTOR_FRAME_COUNT = 12;
    /**
     * Matches the length of stateBuffer, 10.
     */
    private static final int BUFFER_SIZE = 10;
    private static final int MENU_SIZE = 6;
    private static final int BORDER = 2;

    private Image[] groundTiles = new Image[2];
    /**
     * Rows hold different frame counts. Row 0 fills all 12, rows 1, 2, 3, 5 and 6 fill 8, and rows
     * 7, 8 and 9 fill 2; the remaining entries of each row stay null.
     */
    private Image[][] actorFrames = new Image[11][12];
    /**
     * Each array length must exceed the highest index loaded into it: 16 for mapImages, 14 for
     * backgroundTileImages, 17 for borderImages and altBorderImages.
     */
    private Image[] mapImages = new Image[17];
    private Image[] backgroundTileImages = new Image[15];
    private Image[] borderImages = new Image[18];
    private Image[] altBorderImages = new Image[18];
    private Image bombImage;
    private Image bombImageAlt;
    private Image frameImage;
    private Image cursorImage;
    private Image arrowImage;
    private Image overlayImage;
    private Image backgroundImage;
    private Image[] actorImages = new Image[3];

    private int hitPoints;
    private int currentPhase;
    private int attackPower;
    private int luckValue;
    private int mapIndex;
    private int gameState;
    private int cursor;
    private int animTick;
    private int flag;
    private int viewOffset;
    private int cursorIndex;
    private byte[] stateBuffer = new byte[10];

    /**
     * Resets state for scenes 1, 2, 3, 4 and 7; any other value leaves everything unchanged.
     * Scenes 2 and 7 call releaseImages before loading. Scene 4 loads on top of what is already
     * held, and scenes 1 and 3 load nothing.
     */
    public void enterScene(int scene) {
        switch (scene) {
            case 1:
                attackPower = 1;
                break;
            case 2:
                if (hitPoints == 1) {
                    // With hitPoints at 1 the frame is dropped and a collection is requested
                    // before the scene's images are reloaded. System.gc is only a hint to the VM.
                    // Because frameImage is now null, the next loadImages(1) reads it again.
                    frameImage = null;
                    System.gc();
                }
                releaseImages();
                loadImages(2);
                // A cursor of 0 becomes 6; every other value, 6 included, becomes 1.
                if (cursor == 0) {
                    cursor = 6;
                } else {
                    cursor = 1;
                }
                // Scenes 2, 3, 4 and 7 start with cursorIndex at 0; scene 1 keeps its value.
                cursorIndex = 0;
                break;
            case 3:
                mapIndex = 1;
                cursorIndex = 0;
                break;
            case 4:
                loadImages(4);
                animTick = 0;
                flag = 1;
                cursorIndex = 0;
                break;
            case 7:
                releaseImages();
                loadImages(7);
                luckValue = 0;
                cursorIndex = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Loads the images for the given scene; scenes other than 1, 2, 4 and 7 load nothing. Each
     * slot is filled only while null, so a repeat call reloads only the slots that are empty.
     */
    public void loadImages(int scene) {
        try {
            switch (scene) {
                case 1:
                    if (frameImage == null) {
                        frameImage = Image.createImage("/res/plo1.png");
                    }
                    // Nella seconda fase si usa la cornice alternativa
                    if (currentPhase == 2) {
                        if (frameImage != null) {
                            // Clearing the field first leaves the old image unreferenced while the
                            // new one is being created.
                            frameImage = null;
                        }
                        frameImage = Image.createImage("/res/plo2.png");
                    }
                    break;
                case 2:
                    if (backgroundImage == null) {
                        backgroundImage = Image.createImage("/res/pop.png");
                    }
                    break;
                case 4:
                    // The outer switch only reaches this point with scene equal to 4, so this
                    // block always runs.
                    if (scene == 2 || scene == 3 || scene == 4 || scene == 7) {
                        if (mapImages[2] == null) {
                            mapImages[2] = Image.createImage("/res/map/p2.png");
                        }
                        if (mapImages[3] == null) {
                            mapImages[3] = Image.createImage("/res/map/p3.png");
                        }
                        if (mapImages[4] == null) {
                            mapImages[4] = Image.createImage("/res/map/p4.png");
                        }
                        if (mapImages[5] == null) {
                            mapImages[5] = Image.createImage("/res/map/p5.png");
                        }
                        if (backgroundTileImages[3] == null) {
                            backgroundTileImages[3] = Image.createImage("/res/map/pb3.png");
                        }
                        if (backgroundTileImages[4] == null) {
                            backgroundTileImages[4] = Image.createImage("/res/map/pb4.png");
                        }
                        if (backgroundTileImages[6] == null) {
                            backgroundTileImages[6] = Image.createImage("/res/map/pb6.png");
                        }
                    }
                    if (arrowImage == null) {
                        arrowImage = Image.createImage("/res/ppk.png");
                    }
                    if (cursorImage == null) {
                        cursorImage = Image.createImage("/res/pmu.png");
                    }
                    for (int i = 0; i < actorImages.length; i++) {
                        if (actorImages[i] == null) {
                            // i runs from 0 to 2, giving "/res/pactor0.png" to "/res/pactor2.png";
                            // the count follows actorImages.length.
                            actorImages[i] = Image.createImage("/res/pactor" + i + ".png");
                        }
                    }
                    if (overlayImage == null) {
                        overlayImage = Image.createImage("/res/ppkhe.png");
                    }
                    break;
                case 7:
                    // Scene 7 loads all 12 frames of row 0, the same files loaded by the loadScene
                    // methods.
                    for (int i = 0; i < 12; i++) {
                        if (actorFrames[0][i] == null) {
                            // Row and frame numbers are joined with no separator. Frame 10 of row
                            // 0 reads "/res/pr010.png", while frame 0 of row 1 reads
                            // "/res/pr10.png".
                            actorFrames[0][i] = Image.createImage("/res/pr0" + i + ".png");
                        }
                    }
                    if (groundTiles[0] == null) {
                        groundTiles[0] = Image.createImage("/res/map/pw0.png");
                    }
                    if (groundTiles[1] == null) {
                        groundTiles[1] = Image.createImage("/res/map/pw1.png");
                    }
                    if (mapImages[6] == null) {
                        mapImages[6] = Image.createImage("/res/map/p6.png");
                    }
                    if (mapImages[7] == null) {
                        mapImages[7] = Image.createImage("/res/map/p7.png");
                    }
                    if (mapImages[8] == null) {
                        mapImages[8] = Image.createImage("/res/map/p8.png");
                    }
                    if (mapImages[15] == null) {
                        mapImages[15] = Image.createImage("/res/map/p15.png");
                    }
                    if (mapImages[16] == null) {
                        mapImages[16] = Image.createImage("/res/map/p16.png");
                    }
                    if (mapImages[9] == null) {
                        mapImages[9] = Image.createImage("/res/map/p9.png");
                    }
                    if (mapImages[10] == null) {
                        mapImages[10] = Image.createImage("/res/map/p10.png");
                    }
                    if (backgroundTileImages[0] == null) {
                        backgroundTileImages[0] = Image.createImage("/res/map/pb0.png");
                    }
                    if (backgroundTileImages[1] == null) {
                        backgroundTileImages[1] = Image.createImage("/res/map/pb1.png");
                    }
                    if (backgroundTileImages[7] == null) {
                        backgroundTileImages[7] = Image.createImage("/res/map/pb7.png");
                    }
                    if (backgroundTileImages[8] == null) {
                        backgroundTileImages[8] = Image.createImage("/res/map/pb8.png");
                    }
                    // Border slots 2, 3 and 4 are loaded in pairs: the plain file "pbr" plus the
                    // "2pbr" variant at the same index.
                    if (borderImages[2] == null) {
                        borderImages[2] = Image.createImage("/res/map/pbr2.png");
                    }
                    if (altBorderImages[2] == null) {
                        altBorderImages[2] = Image.createImage("/res/map/2pbr2.png");
                    }
                    if (borderImages[3] == null) {
                        borderImages[3] = Image.createImage("/res/map/pbr3.png");
                    }
                    if (altBorderImages[3] == null) {
                        altBorderImages[3] = Image.createImage("/res/map/2pbr3.png");
                    }
                    if (borderImages[4] == null) {
                        borderImages[4] = Image.createImage("/res/map/pbr4.png");
                    }
                    if (altBorderImages[4] == null) {
                        altBorderImages[4] = Image.createImage("/res/map/2pbr4.png");
                    }
                    if (overlayImage == null) {
                        overlayImage = Image.createImage("/res/ppkhe.png");
                    }
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // Only IOException is caught here; any other exception leaves this method. Slots
            // filled before the failing file stay loaded and the rest stay null, so a later call
            // retries just those.
            System.err.print("ImageErr: " + e);
        }
    }

    /**
     * Fills the slots this scene needs, each only while it is null. Repeated calls, and images
     * shared with other loaders (such as mapImages[7], actorFrames[0] or overlayImage), cost one
     * load. Any exception stops loading at the failing file. Earlier slots are kept, and the next
     * call resumes with the ones still null.
     */
    public void loadSceneA() {
        try {
            for (int i = 0; i < 12; i++) {
                if (actorFrames[0][i] == null) {
                    actorFrames[0][i] = Image.createImage("/res/pr0" + i + ".png");
                }
            }
            for (int i = 0; i < 8; i++) {
                if (actorFrames[1][i] == null) {
                    actorFrames[1][i] = Image.createImage("/res/pr1" + i + ".png");
                }
            }
            for (int i = 0; i < 8; i++) {
                if (actorFrames[2][i] == null) {
                    actorFrames[2][i] = Image.createImage("/res/pr2" + i + ".png");
                }
            }
            if (mapImages[4] == null) {mapImages[4] = Image.createImage("/res/map/p4.png");}
            if (mapImages[5] == null) {mapImages[5] = Image.createImage("/res/map/p5.png");}
            if (backgroundTileImages[3] == null) {backgroundTileImages[3] = Image.createImage("/res/map/pb3.png");}
            if (backgroundTileImages[4] == null) {backgroundTileImages[4] = Image.createImage("/res/map/pb4.png");}
            if (backgroundTileImages[5] == null) {backgroundTileImages[5] = Image.createImage("/res/map/pb5.png");}
            if (backgroundTileImages[6] == null) {backgroundTileImages[6] = Image.createImage("/res/map/pb6.png");}
            if (borderImages[7] == null) {borderImages[7] = Image.createImage("/res/map/pbr7.png");}
            if (borderImages[8] == null) {borderImages[8] = Image.createImage("/res/map/pbr8.png");}
            if (borderImages[9] == null) {borderImages[9] = Image.createImage("/res/map/pbr9.png");}
            if (borderImages[10] == null) {borderImages[10] = Image.createImage("/res/map/pbr10.png");}
            if (borderImages[11] == null) {borderImages[11] = Image.createImage("/res/map/pbr11.png");}
            if (borderImages[12] == null) {borderImages[12] = Image.createImage("/res/map/pbr12.png");}
            if (borderImages[13] == null) {borderImages[13] = Image.createImage("/res/map/pbr13.png");}
            if (borderImages[14] == null) {borderImages[14] = Image.createImage("/res/map/pbr14.png");}
            if (borderImages[15] == null) {borderImages[15] = Image.createImage("/res/map/pbr15.png");}
            if (borderImages[16] == null) {borderImages[16] = Image.createImage("/res/map/pbr16.png");}
            if (overlayImage == null) {overlayImage = Image.createImage("/res/ppkhe.png");}
            return;
        } catch (Exception e) {
        	System.out.println("Scene2" + e);
        }
    }

    /**
     * Same pattern as loadSceneA, with actor rows 0, 3 and 7. borderImages and altBorderImages are
     * filled in pairs at 0, 1, 2 and 17.
     */
    void loadSceneB() {
        try {
            for (int i = 0; i < 12; i++) {
                if (actorFrames[0][i] == null) {
                    actorFrames[0][i] = Image.createImage("/res/pr0" + i + ".png");
                }
            }
            for (int i = 0; i < 8; i++) {
                if (actorFrames[3][i] == null) {
                    actorFrames[3][i] = Image.createImage("/res/pr3" + i + ".png");
                }
            }
            // Row 7 fills only frames 0 and 1.
            for (int i = 0; i < 2; i++) {
                if (actorFrames[7][i] == null) {
                    actorFrames[7][i] = Image.createImage("/res/pr7" + i + ".png");
                }
            }
            if (mapImages[0] == null) {mapImages[0] = Image.createImage("/res/map/p0.png");}
            if (mapImages[1] == null) {mapImages[1] = Image.createImage("/res/map/p1.png");}
            if (mapImages[7] == null) {mapImages[7] = Image.createImage("/res/map/p7.png");}
            if (mapImages[8] == null) {mapImages[8] = Image.createImage("/res/map/p8.png");}
            if (mapImages[15] == null) {mapImages[15] = Image.createImage("/res/map/p15.png");}
            if (mapImages[16] == null) {mapImages[16] = Image.createImage("/res/map/p16.png");}
            if (mapImages[9] == null) {mapImages[9] = Image.createImage("/res/map/p9.png");}
            if (mapImages[10] == null) {mapImages[10] = Image.createImage("/res/map/p10.png");}
            if (backgroundTileImages[0] == null) {backgroundTileImages[0] = Image.createImage("/res/map/pb0.png");}
            if (backgroundTileImages[1] == null) {backgroundTileImages[1] = Image.createImage("/res/map/pb1.png");}
            if (backgroundTileImages[7] == null) {backgroundTileImages[7] = Image.createImage("/res/map/pb7.png");}
            if (borderImages[0] == null) {borderImages[0] = Image.createImage("/res/map/pbr0.png");}
            if (altBorderImages[0] == null) {altBorderImages[0] = Image.createImage("/res/map/2pbr0.png");}
            if (borderImages[1] == null) {borderImages[1] = Image.createImage("/res/map/pbr1.png");}
            if (altBorderImages[1] == null) {altBorderImages[1] = Image.createImage("/res/map/2pbr1.png");}
            if (borderImages[2] == null) {borderImages[2] = Image.createImage("/res/map/pbr2.png");}
            if (altBorderImages[2] == null) {altBorderImages[2] = Image.createImage("/res/map/2pbr2.png");}
            if (borderImages[17] == null) {borderImages[17] = Image.createImage("/res/map/pbr17.png");}
            if (altBorderImages[17] == null) {altBorderImages[17] = Image.createImage("/res/map/2pbr17.png");}
            if (overlayImage == null) {overlayImage = Image.createImage("/res/ppkhe.png");}
            return;
        } catch (Exception e) {
        	System.out.println("Scene2" + e);
        }
    }

    /**
     * Uses actor rows 0 and 1, like loadSceneA, so whichever of the two runs first loads the
     * shared frames.
     */
    void loadSceneC() {
        try {
            for (int i = 0; i < 12; i++) {
                if (actorFrames[0][i] == null) {
                    actorFrames[0][i] = Image.createImage("/res/pr0" + i + ".png");
                }
            }
            for (int i = 0; i < 8; i++) {
                if (actorFrames[1][i] == null) {
                    actorFrames[1][i] = Image.createImage("/res/pr1" + i + ".png");
                }
            }
            if (mapImages[7] == null) {mapImages[7] = Image.createImage("/res/map/p7.png");}
            if (mapImages[8] == null) {mapImages[8] = Image.createImage("/res/map/p8.png");}
            if (mapImages[15] == null) {mapImages[15] = Image.createImage("/res/map/p15.png");}
            if (mapImages[16] == null) {mapImages[16] = Image.createImage("/res/map/p16.png");}
            if (mapImages[9] == null) {mapImages[9] = Image.createImage("/res/map/p9.png");}
            if (mapImages[10] == null) {mapImages[10] = Image.createImage("/res/map/p10.png");}
            if (mapImages[12] == null) {mapImages[12] = Image.createImage("/res/map/p12.png");}
            if (mapImages[13] == null) {mapImages[13] = Image.createImage("/res/map/p13.png");}
            if (mapImages[14] == null) {mapImages[14] = Image.createImage("/res/map/p14.png");}
            if (backgroundTileImages[0] == null) {backgroundTileImages[0] = Image.createImage("/res/map/pb0.png");}
            if (backgroundTileImages[5] == null) {backgroundTileImages[5] = Image.createImage("/res/map/pb5.png");}
            if (backgroundTileImages[9] == null) {backgroundTileImages[9] = Image.createImage("/res/map/pb9.png");}
            if (backgroundTileImages[10] == null) {backgroundTileImages[10] = Image.createImage("/res/map/pb10.png");}
            if (borderImages[5] == null) {borderImages[5] = Image.createImage("/res/map/pbr5.png");}
            if (borderImages[7] == null) {borderImages[7] = Image.createImage("/res/map/pbr7.png");}
            if (borderImages[8] == null) {borderImages[8] = Image.createImage("/res/map/pbr8.png");}
            if (borderImages[9] == null) {borderImages[9] = Image.createImage("/res/map/pbr9.png");}
            if (borderImages[10] == null) {borderImages[10] = Image.createImage("/res/map/pbr10.png");}
            if (borderImages[11] == null) {borderImages[11] = Image.createImage("/res/map/pbr11.png");}
            if (borderImages[12] == null) {borderImages[12] = Image.createImage("/res/map/pbr12.png");}
            if (borderImages[13] == null) {borderImages[13] = Image.createImage("/res/map/pbr13.png");}
            if (borderImages[14] == null) {borderImages[14] = Image.createImage("/res/map/pbr14.png");}
            if (borderImages[16] == null) {borderImages[16] = Image.createImage("/res/map/pbr16.png");}
            if (overlayImage == null) {overlayImage = Image.createImage("/res/ppkhe.png");}
            return;
        } catch (Exception e) {
        	System.out.println("Scene2" + e);
        }
    }

    /**
     * Uses actor rows 0, 6 and 8, and background tiles 11 to 14.
     */
    void loadSceneD() {
        try {
            for (int i = 0; i < 12; i++) {
                if (actorFrames[0][i] == null) {
                    actorFrames[0][i] = Image.createImage("/res/pr0" + i + ".png");
                }
            }
            for (int i = 0; i < 8; i++) {
                if (actorFrames[6][i] == null) {
                    actorFrames[6][i] = Image.createImage("/res/pr6" + i + ".png");
                }
            }
            // Row 8 fills only frames 0 and 1.
            for (int i = 0; i < 2; i++) {
                if (actorFrames[8][i] == null) {
                    actorFrames[8][i] = Image.createImage("/res/pr8" + i + ".png");
                }
            }
            if (mapImages[2] == null) {mapImages[2] = Image.createImage("/res/map/p2.png");}
            if (mapImages[3] == null) {mapImages[3] = Image.createImage("/res/map/p3.png");}
            if (mapImages[7] == null) {mapImages[7] = Image.createImage("/res/map/p7.png");}
            if (mapImages[8] == null) {mapImages[8] = Image.createImage("/res/map/p8.png");}
            if (mapImages[16] == null) {mapImages[16] = Image.createImage("/res/map/p16.png");}
            if (mapImages[15] == null) {mapImages[15] = Image.createImage("/res/map/p15.png");}
            if (mapImages[9] == null) {mapImages[9] = Image.createImage("/res/map/p9.png");}
            if (mapImages[10] == null) {mapImages[10] = Image.createImage("/res/map/p10.png");}
            if (backgroundTileImages[11] == null) {backgroundTileImages[11] = Image.createImage("/res/map/pb11.png");}
            if (backgroundTileImages[12] == null) {backgroundTileImages[12] = Image.createImage("/res/map/pb12.png");}
            if (backgroundTileImages[13] == null) {backgroundTileImages[13] = Image.createImage("/res/map/pb13.png");}
            if (backgroundTileImages[14] == null) {backgroundTileImages[14] = Image.createImage("/res/map/pb14.png");}
            if (overlayImage == null) {overlayImage = Image.createImage("/res/ppkhe.png");}
            return;
        } catch (Exception e) {
        	System.out.println("Scene2" + e);
        }
    }

    /**
     * Uses actor rows 0, 5 and 9, and is the only loader shown that fills bombImage and
     * bombImageAlt.
     */
    void loadSceneE() {
        try {
            for (int i = 0; i < 12; i++) {
                if (actorFrames[0][i] == null) {
                    actorFrames[0][i] = Image.createImage("/res/pr0" + i + ".png");
                }
            }
            for (int i = 0; i < 8; i++) {
                if (actorFrames[5][i] == null) {
                    actorFrames[5][i] = Image.createImage("/res/pr5" + i + ".png");
                }
            }
            // Row 9 fills only frames 0 and 1.
            for (int i = 0; i < 2; i++) {
                if (actorFrames[9][i] == null) {
                    actorFrames[9][i] = Image.createImage("/res/pr9" + i + ".png");
                }
            }
            if (mapImages[14] == null) {mapImages[14] = Image.createImage("/res/map/p14.png");}
            if (mapImages[13] == null) {mapImages[13] = Image.createImage("/res/map/p13.png");}
            if (mapImages[7] == null) {mapImages[7] = Image.createImage("/res/map/p7.png");}
            if (mapImages[8] == null) {mapImages[8] = Image.createImage("/res/map/p8.png");}
            if (mapImages[15] == null) {mapImages[15] = Image.createImage("/res/map/p15.png");}
            if (mapImages[16] == null) {mapImages[16] = Image.createImage("/res/map/p16.png");}
            if (mapImages[9] == null) {mapImages[9] = Image.createImage("/res/map/p9.png");}
            if (mapImages[10] == null) {mapImages[10] = Image.createImage("/res/map/p10.png");}
            if (backgroundTileImages[0] == null) {backgroundTileImages[0] = Image.createImage("/res/map/pb0.png");}
            if (backgroundTileImages[1] == null) {backgroundTileImages[1] = Image.createImage("/res/map/pb1.png");}
            if (backgroundTileImages[7] == null) {backgroundTileImages[7] = Image.createImage("/res/map/pb7.png");}
            if (backgroundTileImages[9] == null) {backgroundTileImages[9] = Image.createImage("/res/map/pb9.png");}
            if (backgroundTileImages[10] == null) {backgroundTileImages[10] = Image.createImage("/res/map/pb10.png");}
            if (backgroundTileImages[11] == null) {backgroundTileImages[11] = Image.createImage("/res/map/pb11.png");}
            // In questa scena le due piastrelle del terreno sono invertite
            if (groundTiles[0] == null) {groundTiles[0] = Image.createImage("/res/map/pw1.png");}
            if (groundTiles[1] == null) {groundTiles[1] = Image.createImage("/res/map/pw0.png");}
            if (bombImage == null) {bombImage = Image.createImage("/res/map/pbm.png");}
            if (bombImageAlt == null) {bombImageAlt = Image.createImage("/res/map/2pbm.png");}
            if (overlayImage == null) {overlayImage = Image.createImage("/res/ppkhe.png");}
            return;
        } catch (Exception e) {
        	System.out.println("Scene2" + e);
        }
    }

}
