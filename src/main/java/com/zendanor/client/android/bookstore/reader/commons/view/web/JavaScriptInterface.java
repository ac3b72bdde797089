/*
 * Connects a WebView that shows EPUB chapter HTML to the native reader, in both directions.
 * injectJavascript and loadJavascript send script into the page, and the stored script strings
 * define global functions there. The page calls the @JavascriptInterface methods back as
 * TextSelection, the same name getInterfaceName returns. Those callbacks carry page counts, sizes,
 * the current page, search hits and highlight or note changes into the EPUBManager singleton, or
 * into the EPUPReader activity cast from mContext. Click callbacks for images, tables, quizzes,
 * videos and links turn a page-relative path into a file, keep it only if it canonicalises inside
 * the book's content folder (isInsideFolder), and open a viewer on the UI thread.
 */
package com.zendanor.client.android.bookstore.reader.commons.view.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.EPUPReader;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageEnhanced;
import com.zendanor.client.android.bookstore.reader.activity.EpubReaderImageNormal;
import com.zendanor.client.android.bookstore.reader.activity.EpubreaderTable;
import com.zendanor.client.android.bookstore.reader.activity.EpubreaderWebview;
import com.zendanor.client.android.bookstore.reader.activity.FullScreenVideoAAo;
import com.zendanor.client.android.bookstore.webservice.download.SDKBuildUtil;
import com.zendanor.client.android.bsa.dao.model.EpubSelectionItem;

import java.io.File;
import java.io.IOException;

/**
 * One instance serves one reader view; its public fields are written by page callbacks and read
 * directly by other classes.
 */
public class JavaScriptInterface {

    private static final String TAG = "JavascriptInterface";

    /**
     * Last HTML body text the page pushed through setBodyContent; null until the page sends it.
     */
    public String bodycontent;

    /**
     * Number of search matches from the latest searchCount call; -1 until a search result has
     * arrived.
     */
    public int count = -1;

    /**
     * Set to 0 whenever a new search count arrives and -1 before the first one.
     */
    public int currentpoint = -1;

    /**
     * Written from the string the page passes to setHeight and handed back to scripts through
     * getHeight.
     */
    private int height;

    /**
     * View that every injected script is loaded into and that highlight and note callbacks are
     * forwarded to; it is null after the one-argument constructor, so callbacks that use it need
     * the two-argument one.
     */
    public CustomWebView reader;

    /**
     * Becomes true only when the page reports exactly "true" and is never set back to false here.
     */
    public boolean rangy = false;

    private int width;

    /**
     * Name the page scripts use when they call back into this object, as in TextSelection.showLog.
     */
    private final String interfaceName = "TextSelection";

    /**
     * Most callbacks cast this to EPUPReader, so it must be that activity for them to work.
     */
    Context mContext;

    // Only the script sources are set up; reader and context stay unset.
    public JavaScriptInterface(WebView view) {
    }

    /**
     * Both arguments are kept, because the page callbacks need the view to run script and the
     * activity to start screens.
     */
    public JavaScriptInterface(CustomWebView reader, Context context) {
        this.reader = reader;
        this.mContext = context;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check;
     * adding a separator to the base stops "/b/OEBPS2/x" from passing for base "/b/OEBPS".
     * Example: base "/b/OEBPS" and file "/b/OEBPS/images/../../x.png" canonicalise to "/b/OEBPS"
     * and "/b/x.png", which fails the prefix "/b/OEBPS/". A null base or an IOException returns
     * false, so the caller rejects the path.
     */
    private static boolean isInsideFolder(String baseFolder, File file) {
        if (baseFolder == null) {
            return false;
        }
        try {
            String base = new File(baseFolder).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Removes every "dt" in the id before parsing, so "dt42" gives 42 and "dt1dt2" gives 12; text
     * that is still not a number gives null instead of throwing.
     */
    private Integer getEpubSelectionId(String selectionId) {
        String selectionIdText = selectionId.replace("dt", "");
        Integer selId = null;
        try {
            selId = Integer.parseInt(selectionIdText);
        } catch (NumberFormatException exe) {
            return null;
        }
        return selId;
    }

    /**
     * Works from any thread because the work is posted to the view's message queue and runs later
     * on the UI thread; script errors show up only in the page, not as Java exceptions.
     */
    public static final void loadJavascript(final String script, final WebView webView) {
        // From API 19 evaluateJavascript is used, and its result callback only prints the script
        // that was run.
        if (SDKBuildUtil.hasKitkat()) {
            try {
                webView.post(new Runnable() {
                    @TargetApi(19)
                    @Override
                    public void run() {
                        webView.evaluateJavascript(script, new ValueCallback<String>() {
                            @TargetApi(11)
                            @Override
                            public void onReceiveValue(String s) {
                                System.out.println("javascript loaded is" + script);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Before API 19 the script runs as a "javascript:" URL, and nothing comes back
                    // from it.
                    webView.loadUrl("javascript:" + script);
                }
            });

        }

    }

    /**
     * Hands both strings to the view unchanged and in the same order; the log line reads them with
     * the labels as written.
     */
    @JavascriptInterface
    public void addHighLightToDatabase(String selected, String range) {
        Log.i(TAG, "Range is  " + selected + " text is " + range);
        reader.updateHighlightFromJavascript(selected, range);
    }

    @JavascriptInterface
    public void addNoteToDatabase(String selected, String range, String note) {
        reader.updateNoteFromJavaScript(selected, range, note);
    }

    /**
     * Only logs the value the page sends next to the view's current width; nothing is stored.
     */
    @JavascriptInterface
    public void callback(String result) {
        Log.i(TAG, "Page Width === " + result + "view width-=" + reader.getWidth());
    }

    public String getBodycontent() {
        return bodycontent;
    }

    /**
     * Passes the two widths reported by the page script to the reader once the page has loaded.
     */
    @JavascriptInterface
    public void getBookmarkMarkCollection(String width, String height) {
        // Skipped when the one-argument constructor was used. The page sends numbers as strings,
        // and Float.parseFloat throws NumberFormatException on anything that is not numeric.
        if (mContext != null) {
            EPUBManager manager = EPUBManager.getInstance();
            ((EPUPReader)mContext).onLoadPageFinished(manager.getOpfId(),manager.getShelfItem().getId(),Float.parseFloat(width),Float.parseFloat(height));
        }
    }

    /**
     * Lets page scripts read back the height that setHeight stored.
     */
    @JavascriptInterface
    public int getHeight() {
        return height;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    /**
     * Each "javascript:function ..." URL only defines a global function in the loaded document and
     * does not call it; the page or later loadJavascript calls use these names. Definitions belong
     * to the current document, so this must run again after each chapter load. Where two strings
     * define the same name, the one loaded later wins.
     */
    @JavascriptInterface
    public void injectJavascript() {
        reader.loadUrl(add);
        reader.loadUrl(scrollwidth);
        reader.loadUrl(search);
        reader.loadUrl(highlightSearchTerms);
        reader.loadUrl(dohighlight);
        reader.loadUrl(gotolink);
        reader.loadUrl(gotolast);
        reader.loadUrl(gotoanchor);
        reader.loadUrl(scroolto);
        reader.loadUrl(pagination);
        reader.loadUrl(bookmark);
        reader.loadUrl(anchorpoint);
        reader.loadUrl(gotoHighlightLink);
        reader.loadUrl(addTheme);
        // Defines addAnchorClick, which binds every link. A link whose href holds '#' uses the
        // part after it as an element id. Example: "ch1.xhtml#fig3" looks up "fig3", reads the
        // resource path from the class name of "fig3_path", and uses "fig3_caption" if it exists.
        // Class imp_img opens showImages, or showImagesNormal when no caption exists; imp_table
        // opens showTables; imp_video opens showvdolink. An href without '#' that contains "http"
        // opens in showWebview. In each of these cases default navigation is cancelled.
        reader.loadUrl("javascript:"
                + "function addAnchorClick(){"
                + " TextSelection.showLog('testcheck-- inside achor tag function');"
                + "\tvar anchor_tag = document.getElementsByTagName('a');"
                + " for(var i=0;i<anchor_tag.length;i++)"
                + "\t{"
                + " anchor_tag[i].addEventListener('click',function(e){"
                + "\tvar ref = this.getAttribute('href');"
                + "\tif(ref!=null){"
                + "if(ref.search('#') != -1) {"
                + " TextSelection.showLog('testcheck-- inside full if');"
                + "\t\tvar res = ref.split('#');"
                + "\tTextSelection.showLog('tagcheck--  Image Id is = ' + res[1]);"
                + "\tif(res[1] != null){"
                + " TextSelection.showLog('tagcheck-- after prevent default');"
                + "var ele = document.getElementById(res[1]);"
                + " var eleClassName = ele.className;"

                + "if(eleClassName.search('imp_img') != -1){"
                + "e.preventDefault();"
                + "\tvar img = document.getElementById(res[1] + '_path');"
                + "\tvar resimg = document.getElementById(res[1]);"
                + "\tvar imgsrc = img.className;"
                + "\t\t\tTextSelection.showLog('tagcheck-- Image Source is = ' + imgsrc);"
                + "\tif( document.getElementById(res[1] + '_caption') != null)"
                + "\t{"
                + "\t\tvar caption = document.getElementById(res[1] + '_caption');"
                + "\t\tvar capsrc = caption.innerHTML;"
                + "\t\tvar figLabel = resimg.getElementsByClassName('figlabel')[0].textContent;"
                + "\t\tTextSelection.showLog('tagcheck-- figLabel = ' + figLabel);"
                + "\t\tTextSelection.showLog('tagcheck-- captionsrc = ' + capsrc);"
                + "TextSelection.showImages(imgsrc, capsrc, figLabel);"
                + "\t}else{"
                + "TextSelection.showImagesNormal(imgsrc);"
                + "}"
                + "}else if(eleClassName.search('imp_table') != -1){"
                + "e.preventDefault(); var tableEle = document.getElementById(res[1] + '_path'); "
                + "var tableSrc = tableEle.className; TextSelection.showLog('tagcheck-- Table Source '+ tableSrc); TextSelection.showTables(tableSrc);"
                + "\t}else if(eleClassName.search('imp_video') != -1){"
                + "e.preventDefault(); var tableEle = document.getElementById(res[1] + '_path'); "
                + "var tableSrc = tableEle.className; TextSelection.showLog('tagcheck-- Table Source '+ tableSrc); TextSelection.showvdolink(tableSrc);"
                + "\t}" + "\t}" + "\t}"
                + " else if((ref.search('http') != -1) || (ref.search('https') != -1) ) {"
                 + " TextSelection.showLog('testcheck-- inside full else');"
                 + "e.preventDefault();TextSelection.showWebview(ref);"
                   + "}"
                + "}});" + "\t}" + "}");
        reader.loadUrl(removetheme);
        reader.loadUrl(addImageclickEvent);
        reader.loadUrl(addRuleToCss);
        reader.loadUrl(onOrentationChange);
        // Defines addbuttonListener for imp_generic elements. It first gives the first image in
        // each the class 'generic_img', which the fallback branch of addImageListener skips. Then
        // a click on each element sends the class name of its id + '_path' element to showQuiz.
        reader.loadUrl("javascript:function addbuttonListener(){"
                + "TextSelection.showLog('test_quiz--> button clicked to check');"

                + "var genericEle = document.getElementsByClassName('imp_generic');"
                + "var genericid='';"

                + "if(genericEle.length != 0){"
                + "TextSelection.showLog('test_quiz--> if(genericEle.length != 0)');"

                + "for(var k = 0, m = genericEle.length; k < m; k++){"
                + "var add_classname = genericEle[k].getElementsByTagName('img')[0]; "
                + "if( add_classname != null) {  add_classname.className = 'generic_img';"
                + "} }"
                + "for(var i = 0, l = genericEle.length; i < l; i++){"
                + "genericid = genericEle[i].id;"
                + "TextSelection.showLog('test_quiz--> genericid ' + genericid);"

                + "document.querySelector('#' + genericid)"
                + ".addEventListener('click', function(){"
                + "var buttonsrc = document.getElementById(this.id + '_path').className;"
                + "TextSelection.showLog('test_quiz--> button clicked to check path ' + buttonsrc);"
                + "TextSelection.showQuiz(buttonsrc);" + "});" + "}" + "}" + "}");
        // Defines addtableEvents and the detailsTable handler in one script; the handler variable
        // is assigned as soon as this URL runs, before the page calls addtableEvents. A click
        // sends the table's '_path' class name and '_caption' text to the two-argument showTables.
        reader.loadUrl("javascript:" + "function addtableEvents(){"

                +  "TextSelection.showLog('Table CLICKKKKKKK');"
                 +"var tableEle = document.getElementsByClassName('imp_table');"
                + "var tableid='';"
                + "TextSelection.showLog('Table CLICKKKKKKK inside for'+tableEle.length);"
                + "for(var i = 0, l = tableEle.length; i <  l; i++) "
                + " {" + "tableid = tableEle[i].id;"
                + "TextSelection.showLog('Table CLICKKKKKKK inside for');"
                + "document.querySelector('#' + tableid)" + ".addEventListener('click', detailsTable);"
                + "}" + "}"
                + "var detailsTable = function getInfo(){"
                +"TextSelection.showLog('Table CLICKKKKKKK details');"
                + "var tablesrc = document.getElementById(this.id + '_path').className;"
                + "var tablecaptionsrc = document.getElementById(this.id + '_caption').textContent;"
                + "TextSelection.showTables(tablesrc, tablecaptionsrc);"

                + "TextSelection.showLog('Table CLICKKKKKKK'+tablesrc);"
                + "TextSelection.showLog('Table CLICKKKKKKK'+tablecaptionsrc);" + "};"

        );
        // Loaded after addImageclickEvent, so this version of addImageListener replaces that one.
        // When imp_img elements exist, each click sends its '_path' class name, with caption HTML
        // and figlabel text, to the three-argument showImages, or to showImagesNormal when no
        // caption element exists. When none exist, every img not marked 'generic_img' reports its
        // raw src to showImagesNormal.
        reader.loadUrl("javascript:function addImageListener(){ "

                + "TextSelection.showLog('checkaao-- inside imageclick = ');"

                + "var imageEle = document.getElementsByClassName('imp_img');"

                + "imageid='';"

                + "if(imageEle.length != 0){"

                + "for(var i = 0, l = imageEle.length; i < l; i++){"
                + "imageid = imageEle[i].id;"

                + "document.querySelector('#' + imageid)"
                + ".addEventListener('click', function(){"

                + "var imgsrc = document.getElementById(this.id + '_path').className; "
                + "TextSelection.showLog('checkaao-- inside imageclick path = '+imgsrc);"

                + "if( document.getElementById(this.id + '_caption') != null){"
                + "var captionsrc = document.getElementById(this.id + '_caption').innerHTML;"
                + "var figLabel = this.getElementsByClassName('figlabel')[0].textContent; "
                + "TextSelection.showLog('checkaao-- before java method call = ');"

                + "TextSelection.showImages(imgsrc, captionsrc, figLabel);" + "}else{"
                + "TextSelection.showImagesNormal(imgsrc);" + "}"

                + "});"

                + "}" + "}" + "else{" + "var image=document.getElementsByTagName('img');"
                + "for(var i=0; i<image.length ; i++){"
                + "if(image[i].className != 'generic_img'){"
                + "image[i].addEventListener('click',function(){"
                + "var imsSrc=this.getAttribute('src');"
                + "TextSelection.showImagesNormal(imsSrc);" + "});" + "}" + "}}};");

        // Defines add_table for 'bigView' containers. A first child that has an id is removed, the
        // next first child loses its onclick and has its own clicks cancelled, and the container
        // click sends that child's href to the one-argument showTables. inside_for takes the index
        // as a parameter, so each listener keeps its own k rather than the loop's last value.
        reader.loadUrl("javascript:function add_table(){"

                + "var table=document.getElementsByClassName('bigView');"

                + "var k;"

                + "first_child_id = '';"

                + "for(var i = 0;i<table.length;  i++){"

                + "var child_id=table[i].firstChild.getAttribute('id');"

                + "if(child_id !=null){"
                + "table[i].removeChild(table[i].childNodes[0]);" + "}"

                + "inside_for(i);"

                + "table[i].firstChild.removeAttribute('onclick');"

                + "table[i].firstChild.addEventListener('click',function(e){"
                + " e.preventDefault(); return false; });" + "}"

                + "function inside_for(k){"

                + "first_child_id = table[k].id;"

                + "document.querySelector('#'+first_child_id)"
                + ".addEventListener('click',function(e){"

                + "var imsSrc=table[k].firstChild.getAttribute('href');"
                + "TextSelection.showTables(imsSrc);" + "},false);" + "}};");

        // Defines show_video_1, which makes a click on each imp_video element send the class name
        // of its '_path' element to showvdolink.
        reader.loadUrl("javascript:" + "function show_video_1(){"

                + "var vdoEle = document.getElementsByClassName('imp_video');"

                + "videoid='';"

                + "for(var i = 0, l = vdoEle.length; i < l; i++){"

                + "videoid = vdoEle[i].id;"

                + "document.querySelector('#' + videoid)"
                + ".addEventListener('click', function(){"

                + "var vdosrc = document.getElementById(this.id + '_path').className;"

                + "TextSelection.showvdolink(vdosrc);"

                + "});"

                + "}" + "}");

    }

    /**
     * The message is written only when the logger is at debug level, and it is logged under the
     * EPUPReader class.
     */
    @JavascriptInterface
    public void jsError(String msg) {
        if (Logger.isDebugLevel()) {
            Logger.debug(EPUPReader.class, " Java Script Message :- " + msg);
        }

    }

    /**
     * Logs the page's message at warn level under the tag "javascript".
     */
    @JavascriptInterface
    public void log(String javascriptmessge) {
        Log.w("javascript", javascriptmessge);
    }

    /**
     * Merges the selections listed in selectionRanges, a comma-separated id list such as
     * "dt3,dt7", into the selection selectionId, saves it, and then removes every listed id from
     * the view. The removal loop at the end runs even when selectionId is null. An empty or null
     * list returns before anything changes.
     */
    @JavascriptInterface
    public void removeMergeHighlights(String selectionRanges, String selectionId) {

        if (selectionRanges == null || selectionRanges.equals("")) {
            return;
        }

        String[] selRanList = selectionRanges.split(",");
        if (selectionId != null) {
            EPUBManager manager = EPUBManager.getInstance();
            // The item looked up for selectionId is used without a null check, so that id must
            // resolve to an existing selection.
            EpubSelectionItem sItem = manager.getEpubSelectionItem(getEpubSelectionId(selectionId));
            // When the kept item is already type 2, only listed type-2 items with notes are
            // merged; the other items are skipped.
            if (sItem.getSelectionType() == 2) {
                for (String ids : selRanList) {
                    EpubSelectionItem appendItem = manager.getEpubSelectionItem(getEpubSelectionId(ids));
                    if (appendItem != null && appendItem.getSelectionNotes() != null
                            && appendItem.getSelectionType() == 2) {
                        String sItemSelectionRange = sItem.getSelectionNotes();
                        String appendItemSelectionRange = appendItem.getSelectionNotes();

                        // Each merged item's notes go in front, joined by a space, and the result
                        // builds up over the loop. Example: kept notes "B", then listed notes "A"
                        // and "C", give "A B" and then "C A B".
                        appendItemSelectionRange += " " + sItemSelectionRange;

                        sItem.setSelectionNotes(appendItemSelectionRange);
                    }
                }
            } else if (sItem.getSelectionType() == 1) {

                String removeHighlight = "Hilite.removeHighlight('" + sItem.getPageTag() + "');";
                // The type-1 mark is taken off the page first, so the item can be drawn again
                // below as a note or as a highlight.
                loadJavascript(removeHighlight, reader);
                boolean isAppended = false;
                for (String ids : selRanList) {
                    EpubSelectionItem appendItem = manager.getEpubSelectionItem(getEpubSelectionId(ids));
                    if (appendItem != null && appendItem.getSelectionNotes() != null
                            && appendItem.getSelectionType() == 2) {
                        // Null notes on the kept item count as empty text so the concatenation
                        // does not add "null".
                        String sItemSelectionRange = sItem.getSelectionNotes() != null ? sItem.getSelectionNotes()
                                : "";
                        String appendItemSelectionRange = appendItem.getSelectionNotes();
                        // Unlike the type-2 branch, no separator is added: "A" merged into "B"
                        // gives "AB".
                        appendItemSelectionRange += sItemSelectionRange;
                        sItem.setSelectionNotes(appendItemSelectionRange);
                        // After any merge the kept item becomes type 2.
                        sItem.setSelectionType(2);

                        Logger.debug(JavaScriptInterface.class,
                                "Log for remove hightlight " + appendItem.getPageTag());
                        isAppended = true;
                    }
                }
                // If any listed item was merged, the item is drawn again as a note and the note
                // window opens; otherwise it is drawn again as a highlight with its old range, tag
                // and colour.
                if (isAppended) {

                    Logger.debug(JavaScriptInterface.class, "Log  for remove hightlight" + sItem.getPageTag());

                    // Execute the javascript in an UIThread.
                    loadJavascript("Hilite.applyNoteFromXpath('" + sItem.getSelectionRange() + "','"
                            + sItem.getPageTag() + "','" + sItem.getSelectionColor() + "');", reader);

                    ((EPUPReader) JavaScriptInterface.this.mContext).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ((EPUPReader) JavaScriptInterface.this.mContext).mHighlightAndNotesHelper.closeSettingWindowandOpenNoteWindow(sItem.getPageTag());
                        }
                    });

                } else {
                    loadJavascript("Hilite.applyHighlightFromXpath('" + sItem.getSelectionRange() + "','"
                            + sItem.getPageTag() + "','" + sItem.getSelectionColor() + "');", reader);
                }

            }
            // Saves the merged item in both branches; an item of any other type is saved
            // unchanged.
            manager.updateEpubSelection(sItem);
        }

        for (String ids : selRanList) {
            reader.removeHighlight(ids);
        }
        Logger.debug(JavaScriptInterface.class, "Remove class slection::" + selectionRanges);
    }

    @JavascriptInterface
    public void searchCount(String result) {
        // The count must be numeric text; parseInt throws otherwise. A zero count shows the
        // no-results message, and any other count shows "<n> results found.".
        count = Integer.parseInt(result);
        Toast toast = Toast.makeText(reader.getContext(), count == 0 ? "Nenhum resultado encontrado."
                : result + " results found.", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
        // Sets the index back to 0, the first of the anchors search0, search1 and so on that
        // doHighlight creates.
        currentpoint = 0;
        Log.i(TAG, "Search Count::" + result);
    }

    /**
     * Stores whatever the page sends, including null, and logs only whether it was null.
     */
    @JavascriptInterface
    public void setBodyContent(String bodycontent) {
        this.bodycontent = bodycontent;
        Log.i(TAG, bodycontent != null ? "Body Content was set::" : "Body Content was NULL::");
    }

    /**
     * A null page is ignored. The scripts send zero-based page indexes: for example, a backward
     * jump on a five-page chapter sends 4.
     */
    @JavascriptInterface
    public void setCurrentpage(String pgNum) {
        if (pgNum != null) {
            Log.i(TAG, "Number of Page::" + pgNum);
            int result = Integer.parseInt(pgNum);
            EPUBManager manager = EPUBManager.getInstance();
            manager.setCurrentpage(result);
        }
    }


    /**
     * The text must be an integer, or parseInt throws NumberFormatException and the stored height
     * stays as it was.
     */
    @JavascriptInterface
    public void setHeight(String result) {
        height = Integer.parseInt(result);
        Log.i(TAG, "Webview height in JavaScriptInterface::" + height);
    }

    /**
     * The match is exact and case-sensitive, so "TRUE" leaves the flag as it was.
     */
    @JavascriptInterface
    public void setLoadRangy(String rangyLoaded) {
        if (rangyLoaded.equals("true")) {
            rangy = true;
        }
    }

    /**
     * getScrollwidth sends ceil(scrollWidth / innerWidth), innerWidth, innerHeight and
     * scrollWidth. Example: 3050 / 1000 gives 4 pages. The height parameter hides the field of the
     * same name, so the value stored in the manager comes from this argument.
     */
    @JavascriptInterface
    public void setPageCount(String i, String width, String height, String contwidth) {
        EPUBManager manager = EPUBManager.getInstance();
        if (i != null) {
            Log.i(TAG, "Number of Page:: and contentWidth" + i + "::--" + contwidth);
            manager.setChapterPageCount(Integer.parseInt(i));
        }

        // Sizes are recorded only while the manager's initialised flag is set. Clearing the flag
        // afterwards means later reports update the page count only, until the flag is set again
        // outside this method.
        if (manager.isBookintialized()) {

            if (width != null) {
                manager.setWebviewWidth(Float.valueOf(Float.parseFloat(width)));
            }

            if (height != null) {
                manager.setWebviewHeight(Float.valueOf(Float.parseFloat(height)));
            }

            if (contwidth != null) {
                manager.setWebviewContentWidth(Float.valueOf(Float.parseFloat(contwidth)));
            }
            // The flag is cleared before the page count starts, so a second report that arrives
            // meanwhile cannot start it again.
            manager.setBookintialized(false);

            ((EPUPReader) JavaScriptInterface.this.mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((EPUPReader) JavaScriptInterface.this.mContext).startBookPageCount();
                }
            });
        }
    }

    @JavascriptInterface
    public void showHTML(String html) {
        if (html.contains("some keyword")) {

        }
    }

    @JavascriptInterface
    public void showImages(String imagePath) {
        EPUBManager manager = EPUBManager.getInstance();
        Intent intent;
        if (imagePath != null) {
            String chapterPath = manager.getCompleteChapterUrlWithoutInitials(((EPUPReader) mContext).mSpineItem);
            // The path is resolved against the current chapter's folder. Example: chapter
            // ".../OEBPS/xhtml/ch1.xhtml" with "../images/a.png" gives
            // ".../OEBPS/xhtml/../images/a.png", which canonicalises to ".../OEBPS/images/a.png".
            // The chapter path must contain '/', or substring throws.
            String basePath = chapterPath.substring(0, chapterPath.lastIndexOf("/"));
            String completePath = basePath + File.separatorChar + imagePath;
            String absPath = null;
            File f = new File(completePath);
            // A path that resolves outside the book root is dropped without any message.
            if (!isInsideFolder(manager.getRootPathWithoutInitial(), f)) {
                return;
            }
            try {
                absPath = f.getCanonicalPath();
                Log.i(TAG, "absolute path is " + absPath);
            } catch (Exception e) {
                Log.i(TAG, "Exception while calling canonical path  " + absPath);
            }

            intent = new Intent();
            intent.setClass(mContext, EpubReaderImageNormal.class);
            intent.putExtra("ImagePath", "file:///" + absPath);
            ((EPUPReader) mContext).startActivityWithAnimation(intent);
        }
    }

    @JavascriptInterface
    public void showImages(String imagePath, String caption, String figLabel) {
        EPUBManager manager = EPUBManager.getInstance();
        // The folder marker depends on the first path segment. "images/f.png" looks for "images/"
        // and keeps "images/f.png"; "OEBPS/image/f.png" looks for "image/" and keeps
        // "image/f.png". When the marker is missing, the method returns without doing anything.
        String filterPath = imagePath.split("/")[0];
        String imsrc = null;
        if (filterPath.equals("images")) {
            imsrc = "images/";
        } else {
            imsrc = "image/";
        }

        int imsrcIndex = imagePath.indexOf(imsrc);
        if (imsrcIndex < 0) {
            return;
        }
        String imagePathFinal = imagePath.substring(imsrcIndex);
        if (imagePath != null) {
            String rootPath = manager.getFileSystemURLWithoutInitial(manager.getTocItem());
            // The content folder is the TOC chapter's path cut just after "OEBPS/"; that path must
            // contain "OEBPS/", or substring throws.
            String contentPath = rootPath.substring(0, rootPath.indexOf("OEBPS/")) + "OEBPS/";

            String canonicalPath = null;
            File f = new File(contentPath + imagePathFinal);
            try {
                canonicalPath = f.getCanonicalPath();
            } catch (Exception exp) {

            }
            if (null != f && f.exists() && isInsideFolder(contentPath, f)) {
                final Intent intent = new Intent();
                intent.setClass(mContext, EpubReaderImageEnhanced.class);
                intent.putExtra("ImagePath", canonicalPath);
                intent.putExtra("ImageCaption", caption);
                intent.putExtra("ImageLabel", figLabel);
                EPUPReader reader = ((EPUPReader) JavaScriptInterface.this.mContext);
                reader.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((EPUPReader) JavaScriptInterface.this.mContext).startActivityWithAnimation(intent);
                    }
                });

            }
        }

    }

    @JavascriptInterface
    public void showImagesNormal(String imagePath) {

        // Keeps only the text between the first and second "..". Example: "../images/a.png"
        // becomes "/images/a.png", which is then added to the content folder.
        if (imagePath.contains("..")) {

            String[] imgVal = imagePath.split("\\.\\.");
            imagePath = imgVal[1];
        }

        EPUBManager manager = EPUBManager.getInstance();
        Intent intent;
        if (imagePath != null) {
            String contentPath;
            // The content folder is the TOC chapter's path up to the end of the first marker
            // found, tried in the order OEBPS, oebps, ops, OPS, each followed by a double slash.
            if (manager.getTocItem() != null) {
                String rootPath = manager.getFileSystemURLWithoutInitial(manager.getTocItem());
                String imgPathSplit = "";
                if (rootPath.contains("OEBPS")) {
                    imgPathSplit = "OEBPS//";
                } else if (rootPath.contains("oebps")) {
                    imgPathSplit = "oebps//";
                } else if (rootPath.contains("ops")) {
                    imgPathSplit = "ops//";
                } else if (rootPath.contains("OPS")) {
                    imgPathSplit = "OPS//";
                }

                contentPath = rootPath.substring(0, rootPath.indexOf(imgPathSplit) + imgPathSplit.length());
            } else {
                // Without a TOC item, the book root path is the base for both the join and the
                // containment check.
                contentPath = manager.getRootPathWithoutInitial();
            }

            String canonicalPath = null;
            File f = new File(contentPath + imagePath);
            try {
                canonicalPath = f.getCanonicalPath();
            } catch (Exception exp) {

            }
            if (null != f && f.exists() && isInsideFolder(contentPath, f)) {
                final Intent intentNormal = new Intent();
                intentNormal.setClass(mContext, EpubReaderImageNormal.class);
                intentNormal.putExtra("ImagePath", "file:///" + canonicalPath);
                ((EPUPReader) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((EPUPReader) JavaScriptInterface.this.mContext).startActivityWithAnimation(intentNormal);
                    }
                });

            }
        }

    }

    @JavascriptInterface
    public void showLog(String string) {
        Log.i(TAG, "returned Text: " + string);
    }

    @JavascriptInterface
    public void showQuiz(String ImagePath) {

        EPUBManager manager = EPUBManager.getInstance();
        if (ImagePath != null) {
            String completePath = null;
            String baseFolder = null;
            // The quiz file is resolved against the TOC chapter's path cut after "OEBPS/", or
            // against the book root when there is no TOC item; the same folder is then used for
            // the containment check.
            if (manager.getTocItem() != null) {
                String rootPath = manager.getFileSystemURLWithoutInitial(manager.getTocItem());
                String QuizPath = rootPath.substring(0, rootPath.indexOf("OEBPS/")) + "OEBPS/";
                completePath = QuizPath + ImagePath;
                baseFolder = QuizPath;
            } else {
                String rootPath = manager.getRootPathWithoutInitial();
                completePath = rootPath + ImagePath;
                baseFolder = rootPath;
            }

            String canonicalPath = null;
            File file = new File(completePath);
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            // Only an existing file inside that folder sets the activity's quiz mode and path and
            // swaps in the quiz fragment.
            if (null != file && file.exists() && isInsideFolder(baseFolder, file)) {
                ((EPUPReader) mContext).setQuizOpenFromReaderMode(true);
                ((EPUPReader) mContext).setQuizpath(canonicalPath);
                ((EPUPReader) mContext).replaceQuizFragment();
            }
        }
    }

    @JavascriptInterface
    public void showTables(String imagePath) {
        EPUBManager manager = EPUBManager.getInstance();
        Intent intent;
        if (imagePath != null) {
            String rootPath = manager.getFileSystemURLWithoutInitial(manager.getTocItem());
            // Table paths are joined to the TOC chapter's path cut just after "OEBPS/", which must
            // occur in it.
            String contentPath = rootPath.substring(0, rootPath.indexOf("OEBPS/")) + "OEBPS/";

            String canonicalPath = null;
            File f = new File(contentPath + imagePath);
            try {
                canonicalPath = f.getCanonicalPath();
            } catch (Exception exp) {

            }
            if (null != f && f.exists() && isInsideFolder(contentPath, f)) {
                intent = new Intent();
                intent.setClass(mContext, EpubreaderTable.class);
                intent.putExtra("TablePath", "file:///" + canonicalPath);
                EPUPReader activity = ((EPUPReader) mContext);

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((EPUPReader) JavaScriptInterface.this.mContext).startActivityWithAnimation(intent);
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void showTables(String resourcePath, String caption) {
        EPUBManager manager = EPUBManager.getInstance();
        Intent intent;
        Log.i(TAG, "Table CLICKKKKKKK resource path 1 :" + resourcePath);

        if (resourcePath != null) {
            String rootPath = manager.getFileSystemURLWithoutInitial(manager.getTocItem());
            Log.i(TAG, "Table CLICKKKKKKK htm path  :" + rootPath);

            // The base is the chapter path cut just before "xhtml/". Example:
            // ".../OEBPS/xhtml/ch2.xhtml" with "tables/t1.html" gives ".../OEBPS/tables/t1.html".
            // A path without "xhtml/" returns without doing anything.
            int xhtmlIndex = rootPath.indexOf("xhtml/");
            if (xhtmlIndex < 0) {
                return;
            }
            String contentPath = rootPath.substring(0, xhtmlIndex);
            Log.i(TAG, "Table CLICKKKKKKK baseurl" + contentPath);

            String canonicalPath = null;
            File f = new File(contentPath + resourcePath);
            try {
                canonicalPath = f.getCanonicalPath();
                Log.i(TAG, "Table CLICKKKKKKK full path" + canonicalPath);

            } catch (Exception exp) {

            }
            // Same checks as the one-argument version, but the caption text is passed along under
            // TableCaption.
            if (null != f && f.exists() && isInsideFolder(contentPath, f)) {
                intent = new Intent();
                intent.setClass(mContext, EpubreaderTable.class);
                intent.putExtra("TablePath", "file:///" + canonicalPath);
                intent.putExtra("TableCaption", caption);
                EPUPReader activity = ((EPUPReader) mContext);

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((EPUPReader) JavaScriptInterface.this.mContext).startActivityWithAnimation(intent);
                    }
                });

            }
        }

    }

    @JavascriptInterface
    public void showvdolink(String src) {

        Log.i(JavaScriptInterface.class.getSimpleName(), "showvdolink----- : " + src);

        // The source text is passed on unchanged under VIDEOPATHSTREAM, and the activity is
        // started straight from mContext.
        Intent intent = new Intent(mContext, FullScreenVideoAAo.class);
        intent.putExtra("VIDEOPATHSTREAM", src);
        mContext.startActivity(intent);

    }

    @JavascriptInterface
    public void showWebview(String videoPath) {

        Intent intent = new Intent();
        intent.setClass(mContext, EpubreaderWebview.class);
        // The link URL goes under the TablePath key, the same key the table viewer reads its path
        // from.
        intent.putExtra("TablePath", videoPath);
        EPUPReader activity = ((EPUPReader) mContext);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ((EPUPReader) JavaScriptInterface.this.mContext).startActivityWithAnimation(intent);
            }
        });
    }

    @JavascriptInterface
    public void showonOrentationChange() {

    }

    @JavascriptInterface
    public void updateUIForthemeChange(final String theme) {
        ((EPUPReader)mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The theme number is parsed inside the runnable, so text that is not a number
                // throws on the UI thread and not in the bridge call.
                Integer appliedTheme = Integer.parseInt(theme);
                ((EPUPReader) mContext).manager.setTheme(appliedTheme, mContext);
            }
        });
    }

    /**
     ************** Web View JavaScript functions separted here *************
     **************************************************************************
     */

    String pagination = "javascript:function pagination(mode) { var d = document.getElementsByTagName('html')[0];" +
            "var ourH = window.innerHeight; " +
            "var ourW = window.innerWidth; if(mode == 3){ " +
            " ourW=Math.floor(ourW/2);}" +
            "var css='width:'+ourW+'px; height:'+ourH+'px; " +
            "-webkit-column-gap:0px;-webkit-column-width:'+ourW+'px;-webkit-column-height:'+ourH+'px;'; " +
            "var mySheet = document.styleSheets[0];if (mySheet.addRule) {mySheet.addRule('html', css);}}";

    String justify = "javascript:function justify() { var d = document.getElementsByTagName('html')[0];" +
            "d.text-align='justify' ;}";

    /**
     * Defines getScrollwidth(direction), which reports ceil(scrollWidth / innerWidth) pages plus
     * the sizes to the native side. For 'backward' it then jumps to the last page. Example:
     * scrollWidth 5000 and innerWidth 1000 give 5 pages, so page 4 is reported and the view
     * scrolls to x = 4000.
     */
    String scrollwidth = "javascript:function getScrollwidth(direction) { var d =" +
            "document.getElementsByTagName('html')[0].scrollWidth;var ourW = window.innerWidth; var ourH = window.innerHeight; var pageCount =" +
            " Math.ceil(d/ourW);TextSelection.setPageCount(pageCount,ourW,ourH,d);" +
            "TextSelection.getBookmarkMarkCollection(d,ourW);" +
            "if(direction =='backward'){ var ourW = window.innerWidth;var page = pageCount-1;" +
            "TextSelection.setCurrentpage(page);" +
            "var x = (ourW*page);window.scroll(x,0);}}";


    /**
     * Defines getBookmarkPoint(percent). It counts pages with floor rather than ceil and turns the
     * fraction into a page by rounding. Example: scrollWidth 5000, innerWidth 1000 and percent
     * 0.37 give 1850 / 1000 = 1.85, so page 2 is reported and the view scrolls to x = 2000.
     */
    String bookmark = "javascript:function getBookmarkPoint(percent) { var d =" +
            "document.getElementsByTagName('html')[0].scrollWidth;var ourW = window.innerWidth; " +
            "var ourH = window.innerHeight; var pageCount =" +
            " Math.floor(d/ourW);TextSelection.setPageCount(pageCount,ourW,ourH,d);" +
            "TextSelection.getBookmarkMarkCollection(d,ourW);var percentage=parseFloat(percent);" +
            "var scrollwidth=(d*percentage);var page = Math.round(scrollwidth/ourW);" +
            "TextSelection.showLog('page number is'+page);" +
            "TextSelection.setCurrentpage(page);var x = (ourW*page);window.scroll(x,0);}";

    /**
     * Defines getAnchorPoint(page), which moves to a whole page after an anchor jump has scrolled
     * the view. When the real x offset is past page * width, it rounds up; otherwise it rounds to
     * nearest. Example: width 1000 and page 2 with offset 2600 give ceil(2.6) = 3; with offset
     * 1400 they give round(1.4) = 1.
     */
    String anchorpoint = "javascript:function getAnchorPoint(page) { var newpage=page;" +
            "if(window.pageYOffset!= undefined){" +
            "var ourW = window.innerWidth; var currentoffset=page*ourW;var xoffset=window.pageXOffset;" +
            "TextSelection.showLog('currentoffset:'+currentoffset+' xoffset:'+xoffset);" +
            "if(currentoffset < xoffset) {newpage=Math.ceil(xoffset/ourW);}else {newpage=Math.round(xoffset/ourW);}" +
            "TextSelection.setCurrentpage(newpage);var x = (ourW*newpage);window.scroll(x,0);" +
            "TextSelection.showLog('Newpage:'+newpage);}}";

    /**
     * Defines gotoLast, which scrolls vertically to the document's full scroll height.
     */
    String gotolast = "javascript:function gotoLast() { var d = document.getElementsByTagName('html')[0];" +
            "var scrollHeight=d.scrollHeight;" +
            "var ourH = window.innerHeight; window.scroll(0,scrollHeight);}";

    /**
     * Defines scrollTo(page, width), which scrolls horizontally to innerWidth * page. Example:
     * page 3 with innerWidth 1080 gives x = 3240.
     */
    String scroolto = "javascript:function scrollTo(page,width) {var ourW = window.innerWidth;" +
            "var x = (ourW*page);TextSelection.showLog('Inside scrollTo current page is'+x);" +
            "window.scroll(x,0);}";

    String font1 = "javascript:function setFont(font) { document.body.getElementsByTagName('*').style.fontFamily=font;}";
    /**
     * Defines setCSSRule, which adds a rule to the document's first stylesheet, using addRule when
     * the browser offers it and insertRule otherwise; the page must have at least one stylesheet.
     */
    String addRuleToCss = "javascript:function setCSSRule(selector , newRule){ var mySheet = document.styleSheets[0];" +
            "if (mySheet.addRule) {mySheet.addRule(selector, newRule);} else { ruleIndex = mySheet.cssRules.length;" +
            "mySheet.insertRule(selector + '{' + newRule + ';}', -1);}}";

    /**
     * Defines search1, which passes empty start and end tags, so doHighlight falls back to its
     * default anchor-and-font markup.
     */
    String search = "javascript:function search1(defaultText, htmlbodytext) {highlightStartTag = \"\";" +
            "highlightEndTag = \"\";return highlightSearchTerms(defaultText, htmlbodytext, true, highlightStartTag, highlightEndTag);}";


    /**
     * Defines highlightSearchTerms, which replaces the whole body HTML with the highlighted copy
     * and then jumps to #search0, the first match anchor.
     */
    String highlightSearchTerms = "javascript:function highlightSearchTerms(searchText, htmlbodytext, warnOnFailure, highlightStartTag, highlightEndTag) {" +
            "searchArray = [searchText];" +
            "var bodyText = document.body.innerHTML;" +
            "for (var i = 0; i < searchArray.length; i++) { " +
            " bodyText = doHighlight(bodyText, searchArray[i], highlightStartTag, highlightEndTag);}" +
            "document.body.innerHTML = bodyText;" +
            "var link=\"#search0\";" +
            "window.location=link ;" +
            "return true;}";

    /**
     * Defines doHighlight, a case-insensitive scan that wraps a match only outside tags and
     * scripts and names each wrapped match search0, search1 and so on. Example: in "<p
     * title='cat'>cat</p>" the hit at 10 is skipped, because the last '<' (0) follows the last '>'
     * (-1). The hit at 15 has '>' at 14 and becomes search0.
     */
    String dohighlight = "javascript:function doHighlight(bodyText, searchTerm, highlightStartTag, highlightEndTag) {" +
            "if ((!highlightStartTag) || (!highlightEndTag)) {" +
            "highlightStartTag = \"<font style='color:blue; background-color:yellow;'><a name='search\";" +
            "highlightEndTag = \"</font>\";}" +
            "var newText = \"\";" +
            "var i = -1;" +
            "var counter=0;" +
            "var lcSearchTerm = searchTerm.toLowerCase();" +
            "var lcBodyText = bodyText.toLowerCase();" +
            "while (bodyText.length > 0) {" +
            " i = lcBodyText.indexOf(lcSearchTerm, i+1);" +
            "  if (i < 0) {" +
            "   newText += bodyText;" +
            "    bodyText = \"\";" +
            "  } else {" +
            "     if (bodyText.lastIndexOf(\">\", i) >= bodyText.lastIndexOf(\"<\", i)) {" +
            "       if (lcBodyText.lastIndexOf(\"/script>\", i) >= lcBodyText.lastIndexOf(\"<script\", i)) {" +
            "        newText += bodyText.substring(0, i) + highlightStartTag +counter +\"'></a>\"+ bodyText.substr(i, searchTerm.length) + highlightEndTag;" +
            "       bodyText = bodyText.substr(i + searchTerm.length);" +
            "        lcBodyText = bodyText.toLowerCase();" +
            "        i = -1;" +
            "        counter=counter+1;" +
            "      }" +
            "     }" +
            " }" +
            "}" +
            "return newText;}";


    /**
     * Defines gotoLink, which jumps to the anchor named "search" plus the point index, matching
     * the names doHighlight assigns.
     */
    String gotolink = "javascript:function gotoLink(point) {var link=\"#search\"+point;" +
            "window.location=link ;}";

    /**
     * Defines gotoAnchor, which sets location.href to the given link, so a plain fragment scrolls
     * the page and a full URL navigates away.
     */
    String gotoanchor = "javascript:function gotoAnchor(link) {" +
            "TextSelection.showLog('Inside gotoAnchor');" +
            "window.location.href=link ;}";

    /**
     * Defines gotoHighlightLink, which only sets the hash, so the browser scrolls to the element
     * with that id or name.
     */
    String gotoHighlightLink = "javascript:function gotoHighlightLink(point) {window.location.hash=point;}";


    /**
     * Defines the simple addImageListener, which makes every img report its raw src attribute to
     * showImagesNormal.
     */
    String addImageclickEvent = "javascript:function addImageListener(){var image=document.getElementsByTagName('img');" +
            "for(var i=0; i<image.length ; i++){" +
            "image[i].addEventListener('click',function(){" +
            "var imsSrc=this.getAttribute('src');" +
            "TextSelection.showImagesNormal(imsSrc);});}};";

    String scrollAnim = "javascript:function autoScrollTo(el) {" +
            "var scrollY = 0;" +
            "var distance = 40;" +
            "var speed = 24;" +
            "var currentY = window.pageYOffset;" +
            "var targetY = document.getElementById(el).offsetTop;" +
            "var bodyHeight = document.body.offsetHeight; var yPos = currentY + window.innerHeight;" +
            "var animator = setTimeout('autoScrollTo(''+el+'')',24); " +
            "if(yPos > bodyHeight){" +
            "clearTimeout(animator); } else { " +
            "if(currentY < targetY-distance){ " +
            "scrollY = currentY+distance;window.scroll(0, scrollY); } " +
            "else { clearTimeout(animator);}}}";

    /**
     * Defines gotoHorizontalHighlightLink, which jumps to the hash and then fixes the page like
     * getAnchorPoint, but rounds down instead of to nearest when the offset is not past the
     * expected one.
     */
    String gotoHorizontalHighlightLink = "javascript:function gotoHorizontalHighlightLink(point,page) {TextSelection.showLog('Inside gotoHorizontalHighlightLink page  number is'+page );" +
            "window.location.hash=point;" +
            "var newpage=page;" +
            "if(window.pageYOffset!= undefined){" +
            "var ourW = window.innerWidth; var currentoffset=page*ourW;var xoffset=window.pageXOffset;" +
            "TextSelection.showLog('currentoffset:'+currentoffset+' xoffset:'+xoffset);" +
            "if(currentoffset < xoffset) {newpage=Math.ceil(xoffset/ourW);}else {newpage=Math.floor(xoffset/ourW);}" +
            "TextSelection.setCurrentpage(newpage);var x = (ourW*newpage);window.scroll(x,0);" +
            "TextSelection.showLog('Newpage:'+newpage);}}";

    /**
     * Defines addJavascript(theme), which adds the font stylesheet, reports the theme to the
     * native side, adds a viewport that turns off zoom, and appends the hilite.js and jquery.js
     * assets. Scripts added this way load asynchronously, so their functions are not ready when
     * this function returns.
     */
    String add = "javascript:function addJavascript(theme) { var head= document.getElementsByTagName('head')[0];" +
            "var element= document.createElement('link');" +
            "element.setAttribute('rel', 'stylesheet');element.setAttribute('type', 'text/css');" +
            "element.setAttribute('href', 'file:///android_asset/fonttypes.css');head.appendChild(element);" +
            "TextSelection.updateUIForthemeChange(theme); " +
            "var viewPortTag=document.createElement('meta'); " +
            "viewPortTag.id=\"viewport\"; " +
            "viewPortTag.name = \"viewport\"; viewPortTag.content =\"width=device-width," +
            "initial-scale=1.0,maximum-scale=1.0,user-scalable=no\"; " +
            "document.getElementsByTagName('head')[0].appendChild(viewPortTag);" +
            "var head= document.getElementsByTagName('head')[0];" +
            "var script4= document.createElement('script');script4.type= 'text/javascript';" +
            "script4.src= 'file:///android_asset/hilite.js';head.appendChild(script4);" +
            "var script= document.createElement('script');script.type= 'text/javascript';" +
            "script.src= 'file:///android_asset/jquery.js';head.appendChild(script);}";

    /**
     * Defines gotoHighlight, which jumps to the hash and starts a 100 ms poll that reacts when the
     * hash later changes; each call starts another poll.
     */
    String gotoHighlight = "javascript:function gotoHighlight(link) {window.location.hash=link;" +
            "var storedHash =window.location.hash;window.setInterval(function () {" +
            "if (window.location.hash != storedHash) { storedHash = window.location.hash;" +
            "window.location.href = document.URL; hashChanged(storedHash); } }, 100);}";

    /**
     * Defines addTheme, which appends a mode class to body without removing earlier ones, then
     * sends the theme number to updateUIForthemeChange; values other than 0, 1 and 2 add no class
     * but are still sent.
     */
    String addTheme = "javascript:function addTheme(theme) {var appliedTheme=theme;" +
            "if(appliedTheme==2){ document.body.className += ' nightMode';}" +
            "else if(appliedTheme==1){ document.body.className += ' sepiaMode';}" +
            "else if(appliedTheme==0) { document.body.className += ' defaultMode';}" +
            "TextSelection.updateUIForthemeChange(appliedTheme);}";

    /**
     * Defines removeTheme, which removes the class addTheme added for the same theme number; other
     * numbers change nothing.
     */
    String removetheme = "javascript:function removeTheme(theme) {var appliedTheme=theme;" +
            "if(appliedTheme==2){ document.body.classList.remove('nightMode');}" +
            "else if(appliedTheme==1){ document.body.classList.remove('sepiaMode');}" +
            "else if(appliedTheme==0) { document.body.classList.remove('defaultMode');}}";

    /**
     * Defines display(theme), which sets an inline body background and an inline text colour on
     * every element for themes 0, 1 and 2; any other value leaves the page unchanged.
     */
    String onOrentationChange = "javascript:function display(theme) {var appliedTheme=theme; " +
            "var text_color_change = document.querySelectorAll('*'); " +
            "if(appliedTheme==2){" +
            "document.body.style.backgroundColor='#000000';" +
            " for(var k=0; k<text_color_change.length; k++){" +
            "text_color_change[k].style.color='#ffffff'; }" +
            "}" +
            "else if(appliedTheme==1)" +
            "{document.body.style.backgroundColor='#f9f0de'; " +
            "for(var k=0; k<text_color_change.length; k++){text_color_change[k].style.color='#9c3907'; }" +
            "}" +
            "else if(appliedTheme==0)" +
            "{document.body.style.backgroundColor='#ffffff';" +
            " for(var k=0; k<text_color_change.length; k++){" +
            "text_color_change[k].style.color='#000000';}" +
            "}" +
            "}";

    String addTouchEventsToAll = "javascript:function addImageListener() { " +
            "var touchMoveCalled = 0;" +
            "var doubleTapImgPath;" +
            "var imageExists = 0; window.addEventListener('click', addTouchevent, false);" +
            "var addTouchevent=function touchStartMethod(event) { touchMoveCalled = 0;imageExists = 0;" +
            " var ele = event.target || event.srcElement;" +
            "if (ele.nodeName == 'img') {doubleTapImgPath = " +
            "ele.src;TextSelection.showImages(doubleTapImgPath);imageExists = 1;} " +
            "}}";
}
