/*
 * Custom LinearLayout that, when inflated from XML, reads a menu resource id from its attributes
 * and walks that XML resource to check its structure. The first start tag must be menu. Group,
 * item and nested menu tags are accepted, and any other tag is skipped along with its contents.
 * Parsing stops at the first menu end tag, and parse errors are caught in the constructor and
 * logged rather than thrown.
 */
package ru.raltenor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.raltenor.R;

public class RaltenorMenu extends LinearLayout {
    public static final String MENU_PARSER_TAG = "RaltenorMenu parser";
    public static final String XML_MENU = "menu";
    public static final String XML_GROUP = "group";
    public static final String XML_ITEM = "item";

    public int menuResId;
    List<MenuListener> barButtons = new ArrayList<MenuListener>();

    public RaltenorMenu(Context context) {
        super(context);
    }

    public void setListener(MenuListener listener){
    }


    public RaltenorMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is the first attribute of the RaltenorMenu styleable; 0 is returned when it is
        // absent, and loadMenu then fails.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RaltenorMenu);
        this.menuResId = a.getResourceId(0, 0);
        a.recycle();

        try{
            loadMenu();
        }catch (Exception e){
            Log.e(MENU_PARSER_TAG, e.getMessage());
        }
    }

    /**
     * Opens the id through getLayout as an XML parser. The first loop advances to the first start
     * tag and throws if it is anything but menu. A document with no start tag leaves eventType at
     * END_DOCUMENT, so the second loop throws "Unexpected end of document".
     */
    public final void loadMenu() throws XmlPullParserException, IOException{
        XmlResourceParser xmlMenu = getContext().getResources().getLayout(menuResId);

        int eventType = xmlMenu.getEventType();
        String name;
        //Пропускаем все ивенты до тех пор, пока не зайдем в тэг menu
        do{
            if (eventType == XmlPullParser.START_TAG){
                name = xmlMenu.getName();
                if (name.equals(RaltenorMenu.XML_MENU)){
                    eventType = xmlMenu.next();
                    break;
                } else {
                    throw new RuntimeException("Expecting menu, got " + name);
                }
            }
            eventType = xmlMenu.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);



        // State for skipping an unknown element: while lookingForEndOfUnknownTag is set, start
        // tags are ignored. The skip ends at the first end tag whose name equals unknownTagName,
        // matched by name without counting depth.
        boolean lookingForEndOfUnknownTag = false;
        String unknownTagName = null;
        boolean readedXmlMenu = false;

        do{
            if (eventType == XmlPullParser.END_DOCUMENT){
                throw new RuntimeException("Unexpected end of document");
            }
            switch (eventType){
                case XmlPullParser.START_TAG:
                    if (!lookingForEndOfUnknownTag){
                        name = xmlMenu.getName();

                        if (!name.equals(RaltenorMenu.XML_GROUP) && !name.equals(RaltenorMenu.XML_ITEM) && !name.equals(RaltenorMenu.XML_MENU)){
                            lookingForEndOfUnknownTag = true;
                            unknownTagName = name;
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    name = xmlMenu.getName();

                    if (lookingForEndOfUnknownTag && name.equals(unknownTagName)){
                        lookingForEndOfUnknownTag = false;
                        unknownTagName = null;
                        break; // switch
                    }
                    if (name.equals(RaltenorMenu.XML_GROUP)){
                    }else if (name.equals(RaltenorMenu.XML_ITEM)){
                    }else if (name.equals(RaltenorMenu.XML_MENU)){
                        // Stopping at the first menu end tag means a nested menu's end closes the
                        // whole parse; reaching END_DOCUMENT before any menu end tag throws.
                        readedXmlMenu = true;
                    }
                    break;
                    }
                    // Advances after every event, including the closing menu tag, before the loop
                    // condition is tested.
                    eventType = xmlMenu.next();
        } while (!readedXmlMenu);
    }

    public  interface MenuListener{

    }


}
