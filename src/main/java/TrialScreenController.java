/*
 * Shows a trial form in the device's language and acts on its commands. The constructor picks
 * Chinese or English strings from the locale, stores them in static fields shared by every
 * instance, and builds the three commands. showTrialForm displays either the welcome text with Buy
 * and Try, or the expired text with Buy and Back. commandAction hands Buy to the Stepper, returns
 * to the screen given at construction on Try, and ends the MIDlet on Back.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class TrialScreenController
  implements CommandListener
{
  private static String title = "Trial Version";
  private static String welcomeText = "Thank you for playing this Zorvex game.\nYou can enjoy free trial now.";
  private static String welcomeSuffix = " ";
  private static String expiredText = "Trial Version is finished\nPlease press buy to continue";
  private static String buyLabel = "Buy";
  private static String tryLabel = "Try";
  private static String backLabel = "Back";
  private String locale = "en";
  private Stepper stepper = null;
  private Command buyCommand;
  private Command tryCommand;
  private Command exitCommand;
  private Display display;
  private Form form;
  private Displayable returnScreen;
  private GameMidlet midlet;

  
  public TrialScreenController(GameMidlet paramGameMidlet, Stepper paramStepper, Display paramDisplay, Displayable paramDisplayable)
  {
    this.display = paramDisplay;
    this.stepper = paramStepper;
    this.midlet = paramGameMidlet;
    // If the property is null, toLowerCase throws and the catch falls back to "en". Any locale
    // containing "zh", such as "zh-tw", maps to "zh".
    this.locale = System.getProperty("microedition.locale");
    try
    {
      this.locale = this.locale.toLowerCase();
      if (this.locale.indexOf("zh") >= 0)
        this.locale = "zh";
      else
        this.locale = "en";
    }
    catch (Exception localException)
    {
      this.locale = "en";
    }
    // These static strings are overwritten on every construction, so the latest instance's
    // language applies to all.
    if (this.locale.equals("zh"))
    {
      title = "試用版";
      welcomeText = "希望您喜歡這個由Zorvex帶給您的手機遊戲。\n您可以作有限度試玩。 ";
      welcomeSuffix = " ";
      expiredText = "試用完畢\n如果想擁有完整版本,請按購買繼續";
      buyLabel = "購買";
      tryLabel = "試玩";
      backLabel = "離開";
    }
    else
    {
      title = "Trial Version";
      welcomeText = "Thank you for playing this Zorvex game.\nYou can enjoy free trial now.";
      welcomeSuffix = " ";
      expiredText = "Trial Version is finished\nPlease press buy to continue";
      buyLabel = "Buy";
      tryLabel = "Try";
      backLabel = "Back";
    }
    // 4 and 8 are the MIDP Command.OK and Command.ITEM types; Try and Back share priority 2 but
    // never appear on the same form.
    this.buyCommand = new Command(buyLabel, 4, 1);
    this.tryCommand = new Command(tryLabel, 8, 2);
    this.exitCommand = new Command(backLabel, 8, 2);
    this.returnScreen = paramDisplayable;
  }

  public final void showTrialForm(int paramInt)
  {
    this.form = null;
    this.form = new Form(title);
    Object localObject = null;
    // A positive count means trials remain; zero or a negative count shows the expired text with
    // Back instead of Try.
    if (paramInt > 0)
      localObject = welcomeText + welcomeSuffix;
    else
      localObject = expiredText;
    this.form.append((String)localObject);
    this.form.addCommand(this.buyCommand);
    if (paramInt > 0)
      this.form.addCommand(this.tryCommand);
    else
      this.form.addCommand(this.exitCommand);
    this.form.setCommandListener(this);
    show(this.form);
  }

  public final void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    if (paramCommand == this.buyCommand)
    {
      this.stepper.purchase();
    }
    else if (paramCommand == this.tryCommand)
    {
      show(this.returnScreen);
    }
    else if (paramCommand == this.exitCommand)
    {
      this.midlet.notifyDestroyed();
    }
  }

  /**
   * After switching screens, this blocks the calling thread for one second, and that includes
   * calls made from commandAction.
   */
  private void show(Displayable paramDisplayable)
  {
    this.display.setCurrent(paramDisplayable);
    try
    {
      Thread.sleep(1000L);
    }
    catch (Exception localException)
    {
    }
  }
}
