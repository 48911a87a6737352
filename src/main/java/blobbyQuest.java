/*
 * Runs the app: depending on the value returned by gameLogic.b(), it shows either a trial form
 * with buy and trial commands or the game canvas. startApp shows the form, passes this MIDlet to
 * gameLogic.a, creates a polling thread, updates the level flag through checkLicense and then
 * picks the first screen. Choosing buy calls gameLogic.a() and starts the thread once. The thread
 * then polls every 500 ms until checkLicense returns 2, when it shows the activated text with an
 * enter command. Each path into the game goes through enterGame, which starts the canvas only on
 * its first call.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class blobbyQuest extends MIDlet implements CommandListener, Runnable {

    private GameCanvas gameScreen = null;
    public static blobbyQuest instance = null;
    public com.bpi.pa.client.a_2 gameLogic = null;
    Form mainForm = new Form("");
    Display display = null;
    Command trialCommand = new Command("試玩", Command.CANCEL, 1);
    Command buyCommand = new Command("購買", Command.OK, 1);
    Command cancelCommand = new Command("取消", Command.CANCEL, 1);
    Command aboutCommand = new Command("關於", Command.CANCEL, 1);
    Command enterCommand = new Command("進入遊戲", Command.CANCEL, 1);
    private static String trialText = "多謝使用 The Nightmare Before Christmas 之試用版。試用版只能作有限度試玩。如欲體驗遊戲之完全版本，請按 \"購買\" 並按指示進行購買。";
    private static String fullText = "完全版已成功啟動! 多謝購買。\n注意 :\n產品之全部內容及功能是由各獨立供應商自行提供。 無論在任何情況下，對於有關產品使用的內容及功能，及功能中的錯誤或遺漏而導致的任何相應、直接、間接或最終的損失或不便均由供應商獨自承擔。";
    private static String activatedText = "完全版已成功啟動!";
    private boolean gameLoaded = false;
    private boolean threadStarted = false;
    /**
     * A new Thread is made on each startApp, but start is guarded by threadStarted, which is never
     * cleared, so polling runs at most once per MIDlet instance.
     */
    private static Thread gameThread = null;

    public blobbyQuest() {
        gameLogic = new com.bpi.pa.client.a_2();
        gameScreen = new GameCanvas();
        instance = this;
        gameScreen.versionName = getAppProperty("MIDlet-Version");
        gameScreen.display = Display.getDisplay(this);
        gameScreen.screenState = 0;
        // The canvas starts with isFinalLevel set and keeps it until checkLicense sees license
        // state 1.
        gameScreen.isFinalLevel = true;
        gameLoaded = false;
        threadStarted = false;
        display = Display.getDisplay(this);
    }

    protected void destroyApp(boolean unconditional) {
        gameLogic.c();
        notifyDestroyed();
    }

    protected void pauseApp() {
        if (gameScreen.screenState == 2) {
            gameScreen.pauseGame();
        }
    }

    protected void startApp() {
        mainForm.append("");
        display = Display.getDisplay(this);
        display.setCurrent(mainForm);
        gameLogic.a(this);
        gameThread = new Thread(this);
        checkLicense();
        showStartScreen();
    }

    public void commandAction(Command c, Displayable s) {
        if (c == buyCommand) {
            gameLogic.a();

            if (!threadStarted) {
                gameThread.start();
                threadStarted = true;
            }
        } else if (c == trialCommand || c == cancelCommand || c == enterCommand) {
            enterGame();
        } else if (c == aboutCommand) {
            // The about command opens the credits screen (9) before showing the canvas.
            GameCanvas.instance.menu.changeScreen(9);
            display.setCurrent(gameScreen);
        }
    }

    public final void showInfoScreen() {
        // State 0 gives the trial form with buy and trial. Any other state gives the full-version
        // text with about and cancel.
        if (getLicenseState() == 0) {
            showTrialScreen();
        } else {
            clearScreen();
            mainForm.addCommand(aboutCommand);
            mainForm.addCommand(cancelCommand);
            mainForm.setCommandListener(this);
            mainForm.append(fullText);
            display.setCurrent(mainForm);
        }
    }

    private void showStartScreen() {
        if (getLicenseState() == 0) {
            showTrialScreen();
        } else {
            enterGame();
        }
    }

    private void showTrialScreen() {
        clearScreen();
        mainForm.addCommand(buyCommand);
        mainForm.addCommand(trialCommand);
        mainForm.setCommandListener(this);
        mainForm.append(trialText);
        display.setCurrent(mainForm);
    }

    private void enterGame() {
        // The license is checked again here, so isFinalLevel matches the current state before the
        // canvas is shown.
        checkLicense();

        if (!gameLoaded) {
            gameLoaded = true;
            gameScreen.startGame();
        }

        display.setCurrent(gameScreen);
    }

    private void clearScreen() {
        mainForm.deleteAll();
        mainForm.removeCommand(cancelCommand);
        mainForm.removeCommand(aboutCommand);
        mainForm.removeCommand(buyCommand);
        mainForm.removeCommand(trialCommand);
    }

    public void run() {
        System.out.println("start thread");
        int prevState = 0;
        int state = 0;

        while (true) {
            state = checkLicense();
            // The loop ends only on a return value of 2, which means license state 1; for other
            // states it keeps polling.
            if (state == 2) {
                // activation confirmed, ask user to continue
                clearScreen();
                mainForm.deleteAll();
                mainForm.append(activatedText);
                mainForm.addCommand(enterCommand);
                mainForm.setCommandListener(this);
                return;
            }

            // poll the license state again shortly
            try
            {
                Thread.sleep(500);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    /**
     * The license state is mapped to a return code and the level flag: 0 gives 1 and sets
     * isFinalLevel, 1 gives 2 and clears it, and any other value gives 3 without touching the
     * flag.
     */
    public final int checkLicense() {


        if (getLicenseState() == 0) {
            gameScreen.isFinalLevel = true;
            return 1;
        } else if (getLicenseState() == 1) {
            gameScreen.isFinalLevel = false;
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Returns whatever gameLogic.b() yields; callers treat 0 as trial and 1 as activated.
     */
    public final int getLicenseState() {
        return gameLogic.b();
    }
}
