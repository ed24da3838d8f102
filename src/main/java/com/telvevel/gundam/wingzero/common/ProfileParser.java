/*
 * Reads a robot profile XML stream with an Android pull parser and keeps its contents for lookup,
 * running the whole parse inside the constructor. A profile whose model differs from the connected
 * robot's is rejected. A top-level loop dispatches on tag names to nested sub-parsers for
 * messages, prefixes and image presentations. Each sub-parser consumes events until its own
 * closing tag and hands the parser back positioned on that END_TAG. Text content passes through
 * placeholder substitution using the shared mPrefixs list. Voice paths are joined to a resource
 * path prefix whose model and version placeholders are filled in as those tags are read.
 */
package com.telvevel.gundam.wingzero.common;

import android.content.Context;
import android.util.Xml;

import com.telvevel.gundam.wingzero.common.exception.ProfileFormatException;
import com.telvevel.gundam.wingzero.common.exception.ProfileNotMatchException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProfileParser{

  private String mSystemLocale = "";
  private String mVersion;
  /**
   * Error messages keyed by message id; a later message with the same id replaces the earlier one.
   */
  private Map<Integer, AlertMsg> mErrorMsgTable = new Hashtable<Integer, AlertMsg>();
  private Map<Integer, AlertMsg> mWarningMsgTable = new Hashtable<Integer, AlertMsg>();
  private String mModelOfConnectedRobot;
  /**
   * Starts as G.PROFILE_MODEL_URL and has its model and version placeholders replaced when those
   * tags are parsed, so voice paths read before the model or version tag keep the unreplaced
   * placeholder.
   */
  private String mResourcePathPrefix = G.PROFILE_MODEL_URL;
  /**
   * Ordered placeholder table read by replacePrefix; the ${LOCALE} entry is first because preParse
   * adds it before parsing, and each prefix tag appends after it.
   */
  private ArrayList<Prefix> mPrefixs = new ArrayList<Prefix>();

  /*-- tag for parsing profile --*/
  private static final String TAG_PROFILE = "profile";
  private static final String TAG_MODEL = "model";
  private static final String TAG_VERSION = "version";
  private static final String TAG_MESSAGES = "messages";
  private static final String TAG_MESSAGE = "message";
  private static final String TAG_DESCRIPTION = "description";
  private static final String TAG_DISPOSAL = "disposal";
  private static final String TAG_DISPLAY = "display";
  private static final String TAG_VOICE = "voice";
  private static final String TAG_ID = "id";
  private static final String TAG_TYPE = "type";
  private static final String TAG_SEVERITY = "severity";
  private static final String TAG_IMAGE_PRESENTATIONS = "image_presentations";
  private static final String TAG_IMAGE_PRESENTATION = "image_presentation";
  private static final String TAG_IMAGE = "image";
  private static final String TAG_LOCATION_X = "location_x";
  private static final String TAG_LOCATION_Y = "location_y";
  private static final String ATTR_LOCALE = "locale";
  private static final String TAG_PREFIXS = "prefixs";
  private static final String TAG_ROOT_PREFIXS = "root_prefix";
  private static final String TAG_VOICE_PREFIXS = "voice_prefix";
  private static final String TAG_IMAGE_PREFIXS = "image_prefix";
  private static final String TAG_MAIN_PICTURE = "main_picture";
  private static final String TAG_MD5 = "md5";
  private static final String TAG_HELP_URL = "help_url";
  private static final String TAG_URL = "url";

  private Context mContext;
  private String mHelpUrl = "";
  private String mMainPictureUrl = "";
  private String mMetaDataUrl = "";
  private String mMetaDataMD5 = "";

  /**
   * Model and locale must be set before parse, since the model check and the display selection
   * read them while parsing. XML and I/O errors become ProfileFormatException and a model mismatch
   * surfaces as ProfileNotMatchException; a non-numeric id or coordinate makes Integer.parseInt
   * throw NumberFormatException, which is not caught here.
   */
  public ProfileParser(Context context, String model, InputStream profilesStream) throws ProfileNotMatchException, ProfileFormatException{
    mContext = context;
    mModelOfConnectedRobot = model;
    preParse();

    try {
      parse(profilesStream);
    } catch (XmlPullParserException e) {
      e.printStackTrace();
      throw new ProfileFormatException("profile syntax error.");
    }catch (IOException e) {
      e.printStackTrace();
      throw new ProfileFormatException("profile syntax error.");
    }
  }

  private void preParse() {
    mSystemLocale = getSystemLocale();
    // Registering ${LOCALE} first lets any later text, including prefix values, use the system
    // locale, e.g. "${LOCALE}" becomes "zh-rTW".
    mPrefixs.add(new Prefix("${LOCALE}", mSystemLocale));
  }

  private void parse(InputStream profilesStream) throws XmlPullParserException, IOException, ProfileNotMatchException {
    XmlPullParser parser = Xml.newPullParser();
    parser.setInput(profilesStream, null);
    int event = parser.getEventType();
    // Every START_TAG handler below leaves the parser on that element's END_TAG, which the next()
    // after the chain steps past.
    while(event != XmlPullParser.END_DOCUMENT){
      String tagName = parser.getName();
      switch(event){
      case XmlPullParser.START_TAG:{
        if(tagName.equals(TAG_MESSAGES)){
          parseAlertMsgs(parser);
        }else if(tagName.equals(TAG_MODEL)){
          //check model
          String model = getTagContent(parser, tagName);
          // The comparison ignores case, so "ABC" in the profile matches a connected model "abc";
          // the path prefix is then filled with the connected robot's own spelling.
          if(model.compareToIgnoreCase(mModelOfConnectedRobot) == 0){
            //do nothing
          }else{
            throw new ProfileNotMatchException("Profile not match");
          }
          mResourcePathPrefix = mResourcePathPrefix.replace(G.PROFILE_URL_VARIABLE_MODEL, mModelOfConnectedRobot);
        }else if(tagName.equals(TAG_VERSION)){
          mVersion =  getTagContent(parser, tagName);
          mResourcePathPrefix = mResourcePathPrefix.replace(G.PROFILE_URL_VARIABLE_VERSION, mVersion);
        }else if(tagName.equals(TAG_MAIN_PICTURE)){
          mMainPictureUrl = getTagContent(parser, tagName);
        }else if(tagName.equals(TAG_HELP_URL)){
          mHelpUrl = getTagContent(parser, tagName);
        }else if(tagName.equals(TAG_URL)){
          mMetaDataUrl = getTagContent(parser, tagName);
        }else if(tagName.equals(TAG_MD5)){
          mMetaDataMD5 = getTagContent(parser, tagName);
        }else if(tagName.equals(TAG_PREFIXS)){
          parsePrefixs(parser);
        }
        event = parser.next();
      }break;
      case XmlPullParser.END_TAG:{
        if(tagName.equals(TAG_PROFILE)){
          event = parser.next();
        }else{
          // nextTag skips whitespace and throws if the next event is not a tag, which the
          // constructor turns into ProfileFormatException; after the closing profile tag plain
          // next() is used instead, because the next event there is END_DOCUMENT.
          event = parser.nextTag();
        }
      }break;
      default:{
        event = parser.next();
      }break;
      }
    }
  }

  private void parsePrefixs(XmlPullParser parser) throws XmlPullParserException, IOException {
    boolean isParseCompleted = false;
    int event = parser.getEventType();
    while(!isParseCompleted){
      String tagName = parser.getName();
      switch(event){
      case XmlPullParser.START_TAG:{
        if(tagName.equals(TAG_ROOT_PREFIXS)
            || tagName.equals(TAG_VOICE_PREFIXS)
            || tagName.equals(TAG_IMAGE_PREFIXS)
            ){
          // The tag name becomes an upper-case placeholder, e.g. voice_prefix registers
          // ${VOICE_PREFIX}; its value itself goes through replacePrefix, so it may use ${LOCALE}
          // or a prefix registered before it.
          mPrefixs.add(new Prefix("${"+ tagName.toUpperCase(Locale.ROOT) +"}", getTagContent(parser, tagName)));
        }
        event = parser.next();
      }break;
      case XmlPullParser.END_TAG:{
        // Stops on the closing prefixs tag without advancing, leaving the caller's next() to step
        // past it.
        if(tagName.equals(TAG_PREFIXS)){
          isParseCompleted = true;
        }else{
          event = parser.nextTag();
        }
      }break;
      default:{
        event = parser.next();
      }break;
      }
    }
  }

  private void parseAlertMsgs(XmlPullParser parser) throws XmlPullParserException, IOException {
    boolean isParseCompleted = false;
    int event = parser.getEventType();
    while(!isParseCompleted){
      String tagName = parser.getName();
      switch(event){
      case XmlPullParser.START_TAG:{
        if(tagName.equals(TAG_MESSAGE)){
          AlertMsg alertMsg = parseAlertMsg(parser);
          // Only type ERROR goes to the error table; a message with any other type lands in the
          // warning table.
          if(alertMsg.getType() == AlertMsg.TYPE.ERROR){
            mErrorMsgTable.put(alertMsg.getId(), alertMsg);
          }else{
            mWarningMsgTable.put(alertMsg.getId(), alertMsg);
          }
        }
        event = parser.next();
      }break;
      case XmlPullParser.END_TAG:{
        if(tagName.equals(TAG_MESSAGES)){
          isParseCompleted = true;
        }else{
          event = parser.nextTag();
        }
      }break;
      default:{
        event = parser.next();
      }break;
      }
    }
  }

  private AlertMsg parseAlertMsg(XmlPullParser parser) throws XmlPullParserException, IOException {
    boolean isParseCompleted = false;
    AlertMsg result = new AlertMsg();
    int event = parser.getEventType();

    while(!isParseCompleted){
      String tagName = parser.getName();
      switch(event){
      case XmlPullParser.START_TAG:{
        // Description and disposal are both read by parseTextSoundPair, each ending at its own
        // closing tag.
        if(tagName.equals(TAG_DESCRIPTION)){
          TextSoundPair parseResult = parseDescription(parser, TAG_DESCRIPTION);
          result.setDesc(parseResult.getDisplayText(), parseResult.getVoice());
        }else if(tagName.equals(TAG_DISPOSAL)){
          TextSoundPair parseResult = parseDisposal(parser, TAG_DISPOSAL);
          result.setDisposal(parseResult.getDisplayText(), parseResult.getVoice());
        }else if(tagName.equals(TAG_IMAGE_PRESENTATIONS)){
          parsePresentations(parser, result);
        }else if(tagName.equals(TAG_ID)){
          result.setId(Integer.parseInt(getTagContent(parser, tagName)));
        }else if(tagName.equals(TAG_TYPE)){
          // Only the exact text "E" means error; any other text, e.g. "e" or "W", gives WARNING.
          result.setType((getTagContent(parser, tagName).equals("E") ? AlertMsg.TYPE.ERROR : AlertMsg.TYPE.WARNING));
        }else if(tagName.equals(TAG_SEVERITY)){
          // Only the exact text "C" gives CRITICAL; anything else is MINOR.
          result.setSeverity((getTagContent(parser, tagName).equals("C") ? AlertMsg.SERVERITY.CRITICAL : AlertMsg.SERVERITY.MINOR));
        }
        event = parser.next();
      }break;
      case XmlPullParser.END_TAG:{
        if(tagName.equals(TAG_MESSAGE)){
          isParseCompleted = true;
        }else{
          event = parser.nextTag();
        }
      }break;
      default:{
        event = parser.next();
      }break;
      }
    }
    return result;
  }

  private TextSoundPair parseDescription(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException {
    return parseTextSoundPair(parser, parentTag);
  }

  private TextSoundPair parseDisposal(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException {
    return parseTextSoundPair(parser, parentTag);
  }

  /**
   * Collects a display text and a voice path from the children of parentTag and returns them when
   * parentTag's END_TAG is reached. The result is never null, because that branch is the only way
   * out of the loop. A missing display or voice is returned as "".
   */
  private TextSoundPair parseTextSoundPair(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException {
    boolean isParseCompleted = false;
    String voice = "";
    String display = "";
    TextSoundPair result = null;
    int event = parser.getEventType();
    while(!isParseCompleted){
      String tagName = parser.getName();
      switch(event){
      case XmlPullParser.START_TAG:{
        if(tagName.equals(TAG_DISPLAY)){
          AttributeContentPair displayTag = getDiaplayTagContent(parser, tagName);
          // A display whose locale equals the system locale replaces any earlier choice; a
          // "default" one is taken only while nothing is chosen yet. With system locale "ja",
          // default-then-ja gives ja's text, and ja-then-default keeps ja's text too.
          if(displayTag.getAttribute().compareTo(mSystemLocale) == 0){
            display = displayTag.getContent();
          }else if(displayTag.getAttribute().compareTo("default") == 0 && display.isEmpty()){
            display = displayTag.getContent();
          }
        }else if(tagName.equals(TAG_VOICE)){
          // When several voice tags appear, the last one read is kept.
          voice = addModelVersionInPrefix(getTagContent(parser, tagName));
        }
        event = parser.next();
      }break;
      case XmlPullParser.END_TAG:{
        if(tagName.equals(parentTag)){
          result = new TextSoundPair(voice, display);
          isParseCompleted = true;
        }else{
          event = parser.nextTag();
        }
      }break;
      default:{
        event = parser.next();
      }break;
      }
    }
    return result;
  }

  /**
   * Each image_presentation child becomes one FaultLocation added to the message in document
   * order.
   */
  private void parsePresentations(XmlPullParser parser, AlertMsg alertMsg) throws XmlPullParserException, IOException {
    boolean isParseCompleted = false;
    int event = parser.getEventType();
    while(!isParseCompleted){
      String tagName = parser.getName();
      switch(event){
      case XmlPullParser.START_TAG:{
        if(tagName.equals(TAG_IMAGE_PRESENTATION)){
          alertMsg.addFaultLocationList(parsePresentation(parser, alertMsg));
        }
        event = parser.next();
      }break;
      case XmlPullParser.END_TAG:{
        if(tagName.equals(TAG_IMAGE_PRESENTATIONS)){
          isParseCompleted = true;
        }else{
          event = parser.nextTag();
        }
      }break;
      default:{
        event = parser.next();
      }
      }
    }
  }

  private FaultLocation parsePresentation(XmlPullParser parser,
      AlertMsg alertMsg) throws XmlPullParserException, IOException {
    boolean isParseCompleted = false;
    int event = parser.getEventType();
    // Coordinates stay 0 when a location tag is missing; the point is set only at the closing
    // image_presentation tag, so x and y may appear in either order.
    int x = 0;
    int y = 0;
    FaultLocation faultLocation = new FaultLocation();
    while(!isParseCompleted){
      String tagName = parser.getName();
      switch(event){
      case XmlPullParser.START_TAG:{
        if(tagName.equals(TAG_IMAGE)){
          faultLocation.setImagePath(getTagContent(parser, tagName));
        }else if(tagName.equals(TAG_LOCATION_X)){
          x = Integer.parseInt(getTagContent(parser, tagName));
        }else if(tagName.equals(TAG_LOCATION_Y)){
          y = Integer.parseInt(getTagContent(parser, tagName));
        }
        event = parser.next();
      }break;
      case XmlPullParser.END_TAG:{
        if(tagName.equals(TAG_IMAGE_PRESENTATION)){
          faultLocation.setPoint(x, y);
          isParseCompleted = true;
        }else{
          event = parser.nextTag();
        }
      }break;
      default:{
        event = parser.next();
      }break;
      }
    }
    return faultLocation;
  }
  /**
   * Called on a display START_TAG: takes the value of its locale attribute (the last one if
   * repeated), then its text. Without a locale attribute the locale is "", which matches neither
   * "default" nor a non-empty system locale, so that text is never chosen.
   */
  private AttributeContentPair getDiaplayTagContent(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException{
    boolean isParseCompleted = false;
    String locale = "";
    String content = "";
    AttributeContentPair result = null;
    int event = parser.getEventType();
    while(!isParseCompleted){
      String tagName = parser.getName();
      switch(event){
      case XmlPullParser.START_TAG:{
        if(tagName.equals(TAG_DISPLAY)){
          int attrCount = 0;
          int attrIndex = 0;
          attrCount = parser.getAttributeCount();
          if(attrCount > 0){
            while(true){
              String attrName = parser.getAttributeName(attrIndex);
              if(attrName.compareTo(ATTR_LOCALE) == 0){
                locale = parser.getAttributeValue(attrIndex);
              }
              attrIndex++;
              if(attrIndex >= attrCount){
                break;
              }
            }
          }
        }
        content = getTagContent(parser, parentTag);
        result = new AttributeContentPair(locale, content);
        isParseCompleted = true;
      }break;
      default:{
        event = parser.next();
      }break;
      }
    }

    return result;
  }

  /**
   * Keeps the text of the last TEXT event before the first END_TAG met, even a child's, with
   * placeholders replaced. It leaves the parser on that END_TAG; an empty element gives "". For
   * <a>x<b>y</b></a> read from a, the result is "y".
   */
  private String getTagContent(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException {
    boolean isParseCompleted = false;
    String result = "";
    int event = parser.getEventType();
    while(!isParseCompleted){
      switch(event){
      case XmlPullParser.TEXT:{
        result = replacePrefix(parser.getText(), mPrefixs);
        event = parser.next();
      }break;
      case XmlPullParser.END_TAG:{
        isParseCompleted = true;
      }break;
      default:{
        event = parser.next();
      }break;
      }
    }
    return result;
  }

  private String addModelVersionInPrefix(String resourcePath){
    StringBuilder path = new StringBuilder("");
    // Removes every "./" in the path, not only a leading one, then prepends the current resource
    // prefix, e.g. "./voice/a.mp3" becomes prefix + "voice/a.mp3".
    path.append(mResourcePathPrefix).append(resourcePath.replace("./", ""));
    return path.toString();
  }

  private String getSystemLocale(){
    Locale locale = mContext.getResources().getConfiguration().locale;
    // Converts Locale.toString form to Android resource qualifier form, e.g. "zh_TW" becomes
    // "zh-rTW". Only the first underscore changes, and "en" without a country stays "en".
    String result = locale.toString().replaceFirst("_","-r");
    return result;
  }

  /**
   * Walks the table in insertion order, replaces every occurrence of the first placeholder found
   * in the word, then stops, so one text has at most one kind of placeholder replaced. For
   * example, in "${LOCALE}/${IMAGE_PREFIX}" only ${LOCALE} is replaced, because that entry comes
   * first.
   */
  private String replacePrefix(String word, ArrayList<Prefix> table){
    String result = word;
    int tableSize = table.size();
    int i = 0;
    if(tableSize > 0){
      while(true){
        Prefix pair = table.get(i);
        String old = pair.getOld();
        String newWord = pair.getNew();
        if(result.contains(old)){
          result = result.replace(old, newWord);
          break;
        }

        i++;
        if(i >= tableSize){
          break;
        }
      }
    }
    return result;
  }

  private class TextSoundPair{
    private String mVoice;
    private String mDisplayText;
    public TextSoundPair(String voice, String displayText){
      this.mVoice = voice;
      this.mDisplayText = displayText;
    }
    public String getVoice(){
      return this.mVoice;
    }
    public String getDisplayText(){
      return this.mDisplayText;
    }
  }

  /**
   * Holds a display tag's locale attribute value and its text.
   */
  private class AttributeContentPair{
    private String mAttribute;
    private String mContent;
    public AttributeContentPair(String attribute, String content){
      this.mAttribute = attribute;
      this.mContent = content;
    }
    public String getAttribute(){
      return this.mAttribute;
    }
    public String getContent(){
      return this.mContent;
    }
  }

  /**
   * Placeholder and its replacement; getOld is the text searched for, getNew what replaces it.
   */
  private class Prefix{
    private String mOldString;
    private String mNewString;
    public Prefix(String oldString, String newString){
      mOldString = oldString;
      mNewString = newString;
    }
    public String getOld(){return mOldString;}
    public String getNew(){return mNewString;}
  }

  /**
   * Returns the parser's own map rather than a copy, so changes made by one caller are seen by
   * later callers.
   */
  public Map<Integer, AlertMsg> getErrorMsgs(){
    return mErrorMsgTable;
  }

  public Map<Integer, AlertMsg> getWarningMsgs(){
    return mWarningMsgTable;
  }

  public String getRobotModel(){
    return mModelOfConnectedRobot;
  }

  /**
   * null when the profile had no version tag.
   */
  public String getProfileVersion(){
    return mVersion;
  }

  /**
   * Content of the md5 tag, or "" if the profile had none.
   */
  public String getMD5Data4Zip() {
    return mMetaDataMD5;
  }

  public String getHelpUrl() {
    return mHelpUrl;
  }

  public String getRobotMainPictureUrl() {
    return mMainPictureUrl;
  }

  /**
   * Content of the url tag, or "" if the profile had none.
   */
  public String getProfileResourceUrl() {
    return mMetaDataUrl;
  }
}
