/*
 * Parses one XML manifest through a namespace-aware SAX parser and checks the Lockscreen tree
 * built from it. The manifest uses every tag LockScreenHandler reads, plus one unknown tag. The
 * parse helper gives the string as UTF-8 bytes to a new handler and returns that handler's
 * getLockscreen result, so each call builds its own tree. The first test reads elementList by
 * index, so its assertions depend on the order of the top-level tags in MANIFEST. The second test
 * checks that generated button names start again in each parse and that a handler that never
 * parsed anything yields null.
 */
package com.prinonix.manifestparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class LockScreenHandlerTest {

    /** A manifest with every tag the handler knows, and one it does not. */
    private static final String MANIFEST = "<LockScreen version='2' frameRate='30' frameRateCharging='20'"
            + " frameRateBatteryLow='10' frameRateBatteryFull='40' displayDesktop='true' screenWidth='720' screenHeight='1280'>"
            + "<Var name='my_var' expression='1' type='string' const='true'><VariableAnimation>"
            + "<AniFrame time='0' value='1'/><AniFrame time='100' value='2'/></VariableAnimation></Var>"
            + "<VarArray type='string'><Vars><Var name='a.b' index='#i' const='true'/></Vars>"
            + "<Items><Item expression='1' value='x'/></Items></VarArray>"
            + "<VariableBinders><ContentProviderBinder name='cal' uri='content://c' whereParas='#x' countName='n_n'>"
            + "<Variable name='title' type='int' column='t' row='2'/></ContentProviderBinder></VariableBinders>"
            + "<FramerateController loop='true'><ControlPoint time='5' frameRate='12'/></FramerateController>"
            + "<Image name='face' x='10' y='20' src='dial.9.png' alignV='center' align='right'>"
            + "<Mask src='m.png' align='relative'><PositionAnimation><Position x='1' y='2' time='0'/></PositionAnimation>"
            + "<RotationAnimation><Rotation angle='3' time='0'/></RotationAnimation>"
            + "<SourcesAnimation><Source src='m2.png' time='0'/></SourcesAnimation></Mask>"
            + "<PositionAnimation><Position x='4' y='5' time='6'/></PositionAnimation>"
            + "<RotationAnimation><Rotation angle='7' time='8'/></RotationAnimation>"
            + "<SizeAnimation><Size w='9' h='10' time='11'/></SizeAnimation>"
            + "<AlphaAnimation><Alpha a='12' time='13'/></AlphaAnimation>"
            + "<SourcesAnimation><Source src='s.png' time='14'/></SourcesAnimation></Image>"
            + "<Time x='1' y='2' src='t.png'><AlphaAnimation><Alpha a='0' time='0'/></AlphaAnimation></Time>"
            + "<DateTime format='kk:mm'><PositionAnimation><Position x='1' y='1' time='0'/></PositionAnimation></DateTime>"
            + "<Text name='t1' text='hi' paras='#a'><AlphaAnimation><Alpha a='1' time='0'/></AlphaAnimation></Text>"
            + "<Unlocker name='u'><StartPoint x='1' y='2' w='3' h='4'><NormalState><Image src='n.png'/></NormalState>"
            + "<PressedState/><ReachedState/></StartPoint>"
            + "<EndPoint x='5' y='6' w='7' h='8'><Path x='0' y='0' tolerance='9'><Position x='0' y='0'/><Position x='0' y='10'/></Path>"
            + "<Intent action='android.intent.action.MAIN' class='org.x.Cam' package='org.x'/>"
            + "<NormalState/><ReachedState/></EndPoint></Unlocker>"
            + "<Button name='b' x='1' y='2'><Normal><Image src='bn.png'/></Normal><Pressed/>"
            + "<Triggers><Trigger action='double'><Command target='face.visibility' value='0' condition='1'/>"
            + "<VariableCommand name='v' expression='2' type='string'/></Trigger></Triggers></Button>"
            + "<Button name='c'><Trigger action='long'/><Trigger action='double'/></Button>"
            + "<MusicControl name='mc' x='5' music_state='1'><Button name='play'/><Text text='song'/><Image src='cover.png'/>"
            + "<SpectrumVisualizer panelSrc='p.png'/></MusicControl>"
            + "<ExternalCommands><Trigger action='resume'><Command target='x' value='1'/></Trigger></ExternalCommands>"
            + "<Group x='100' y='50'><Image name='inner' x='10' y='5' src='g.png'><Mask x='1' align='relative'/></Image>"
            + "<Group x='7'><Image name='deep' x='1'/></Group>"
            + "<Unlocker><EndPoint x='5'><Path x='80'><Position x='320'/></Path></EndPoint></Unlocker></Group>"
            + "<Image name='after' x='10' y='5' src='9.png'/>"
            + "<VirtualScreen name='vs' w='10' h='20'><Image src='v.png'/></VirtualScreen>"
            + "<Unknown><Image name='skipped'/><Deeper><Text/></Deeper></Unknown>"
            + "</LockScreen>";

    static Lockscreen parse(String xml) throws Exception {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // With namespace awareness on, SAX passes a filled-in local name to the handler's element
        // callbacks.
        spf.setNamespaceAware(true);
        LockScreenHandler handler = new LockScreenHandler();
        spf.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
        // The tree is read only after parse returns, once the handler has received every callback
        // for the whole document.
        return handler.getLockscreen();
    }

    @Test
    public void readsEveryTagIntoTheElementTree() throws Exception {
        Lockscreen ls = parse(MANIFEST);
        // The version attribute '2' comes back as a floating-point 2.0, so the comparison uses a
        // zero delta.
        assertEquals(2, ls.version, 0);
        assertEquals(30, ls.framerate);
        assertEquals(720, ls.screenWidth);
        assertTrue(ls.displayDesktop);
        // Group children stand at top level; the unknown tag and all inside it are skipped.
        assertEquals(16, ls.elementList.size());

        Var var = (Var) ls.elementList.get(0);
        // Names lose their underscores and dots: 'my_var' becomes "myvar", and the same happens
        // below to 'a.b', 'n_n' and 'face.visibility'.
        assertEquals("myvar", var.name);
        assertEquals(Var.VarType.STRING, var.type);
        assertEquals(2, var.varAnimation.aniFrameList.size());
        VarArray array = (VarArray) ls.elementList.get(1);
        assertEquals("ab", array.varList.get(0).name);
        assertEquals("x", array.itemList.get(0).value);
        VariableBinders.ContentProviderBinder binder =
                ((VariableBinders) ls.elementList.get(2)).contentBinderList.get(0);
        assertEquals("nn", binder.countName);
        assertEquals(VariableBinders.VariableType.INT, binder.varList.get(0).type);
        // The FramerateController tag fills a FrameRateController, and its ControlPoint frameRate
        // '12' is read as an integer.
        assertEquals(12, ((FrameRateController) ls.elementList.get(3)).controlPointArr.get(0).frameRate);

        Image face = (Image) ls.elementList.get(4);
        // The element's own src 'dial.9.png' is stored as "dial" with the nine-patch flag set, and
        // the later '9.png' is stored as "9". Sources inside a SourcesAnimation keep the full file
        // name, as "m2.png" and "s.png" show.
        assertEquals("dial", face.src);
        assertTrue(face.isNinePatch);
        // alignV 'center' maps to CENTERV and align 'right' maps to RIGHT.
        assertEquals(Lockscreen.Alignment.CENTERV, face.alignV);
        assertEquals(Lockscreen.Alignment.RIGHT, face.align);
        // Animations nested in a Mask go to the mask, not to the Image around it, which gets its
        // own second set.
        assertEquals(Mask.Align.RELATIVE, face.mask.align);
        assertNotNull(face.mask.posAnim);
        assertNotNull(face.mask.rotAnim);
        assertEquals("m2.png", face.mask.srcAnim.srcArray.get(0).src);
        assertEquals(6, face.posAnim.posArray.get(0).time, 0);
        // Angle, width and alpha stay strings, because they are expressions that are evaluated
        // later, while time is a float.
        assertEquals("7", face.rotAnim.rotArray.get(0).angle);
        assertEquals("9", face.sizeAnim.sizeArray.get(0).width);
        assertEquals("12", face.alphaAnim.alphaArray.get(0).alpha);
        assertEquals("s.png", face.srcAnim.srcArray.get(0).src);

        assertNotNull(((Time) ls.elementList.get(5)).alphaAnim);
        assertNotNull(((DateTime) ls.elementList.get(6)).posAnim);
        // A Text with a paras attribute gets a non-null parasEx.
        assertNotNull(((Text) ls.elementList.get(7)).parasEx);

        Unlocker unlocker = (Unlocker) ls.elementList.get(8);
        // The image inside NormalState lands in that state's own elementList, and the empty
        // PressedState still yields a non-null pressed.
        assertEquals(1, unlocker.startPoint.normal.elementList.size());
        assertNotNull(unlocker.startPoint.pressed);
        Unlocker.EndPoint end = unlocker.endPoint.get(0);
        assertEquals(2, end.path.posArray.size());
        assertEquals(9, end.path.tolerance);
        // The Intent is built from the action, class and package attributes, so its component
        // names the class 'org.x.Cam'.
        assertEquals("org.x.Cam", end.intent.getComponent().getClassName());
        assertNotNull(end.reached);

        ButtonElement button = (ButtonElement) ls.elementList.get(9);
        // The Triggers tag is read into a Triggers object, and its Trigger children go into that
        // object's triggers list.
        Triggers.Trigger trigger = button.triggers.triggers.get(0);
        assertEquals(Triggers.Trigger.Action.DOUBLE, trigger.action);
        assertEquals("facevisibility", trigger.commandList.get(0).target);
        assertEquals(Var.VarType.STRING, trigger.varCommandList.get(0).type);
        // Triggers straight under a Button go into one list of its own.
        Triggers direct = ((ButtonElement) ls.elementList.get(10)).triggers;
        assertEquals(Triggers.Trigger.Action.LONG, direct.triggers.get(0).action);
        assertEquals(Triggers.Trigger.Action.DOUBLE, direct.triggers.get(1).action);

        MusicControl music = (MusicControl) ls.elementList.get(11);
        // music_state '1' maps to PLAYING.
        assertEquals(MusicControl.PlaybackState.PLAYING, music.playState);
        // Children of MusicControl are sorted by tag into separate lists: Button into buttonList,
        // Text into txtList and Image into albumCover.
        assertEquals(1, music.buttonList.size());
        assertEquals(1, music.txtList.size());
        assertEquals(1, music.albumCover.size());
        assertEquals("p.png", music.spectrumVisualizer.panelSrc);
        assertEquals(Triggers.Trigger.Action.RESUME,
                ((ExternalCommands) ls.elementList.get(12)).triggerList.get(0).action);

        Group group = (Group) ls.elementList.get(13);
        // A group's offset is appended to a child's coordinate as expression text, so x '10' in a
        // group at x '100' becomes "10+100".
        assertEquals("10+100", ((Image) group.elementList.get(0)).x);
        assertEquals("5+50", ((Image) group.elementList.get(0)).y);
        // A relative mask and a path's positions are offsets from a parent that has the group's.
        assertEquals("1", ((Image) group.elementList.get(0)).mask.x);
        // A group inside it adds its offset to the outer one's, which holds again after it.
        assertEquals("1+100+7", ((Image) ((Group) group.elementList.get(1)).elementList.get(0)).x);
        Unlocker.Path path = ((Unlocker) group.elementList.get(2)).endPoint.get(0).path;
        // The path's own x gets the group offset ("80+100"), but its Position keeps '320'
        // unchanged.
        assertEquals("80+100", path.x);
        assertEquals("320", path.posArray.get(0).x);
        // After the Group closes, no offset is appended, so 'after' keeps x "10".
        assertEquals("10", ((Image) ls.elementList.get(14)).x);
        assertEquals("9", ((Image) ls.elementList.get(14)).src);
        assertEquals(1, ((VirtualScreen) ls.elementList.get(15)).imgList.size());
    }

    @Test
    public void buttonNamesCountAgainFromOneInEachDocument() throws Exception {
        String twoButtons = "<LockScreen><Button/><Button/></LockScreen>";
        // Each parse names its unnamed Buttons button1, button2 and so on. Because the second
        // parse yields button1 again, the counter cannot run on across documents (if it did, it
        // would give button3).
        assertEquals("button2", parse(twoButtons).elementList.get(1).name);
        assertEquals("button1", parse(twoButtons).elementList.get(0).name);
        // A handler that has received no document returns null rather than an empty Lockscreen.
        assertNull(new LockScreenHandler().getLockscreen());
    }
}
