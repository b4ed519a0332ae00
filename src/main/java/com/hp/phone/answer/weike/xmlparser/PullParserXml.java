/*
 * Saves a list of objects to an XML file and rebuilds them from it, using reflection over each
 * object's declared fields. The writer places each top-level object under a root element, as an
 * element named by its simple class name. Primitive and String fields become child elements
 * holding their text. List fields become child elements whose items are single elements carrying
 * every item field as an attribute. The reader walks the same shape with a pull parser and creates
 * each object through BeanFactory from its element name, so BeanFactory.load must have run before
 * reading.
 */
package com.hp.phone.answer.weike.xmlparser;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * MyLinePath 保存到本地的xml格式
 */
public class PullParserXml {
    public static final String TAG = "PullParserXml";

    /**
     * Writes the XML declaration, the root element named nodeName with a version attribute, and
     * the objects inside it. It then flushes and closes the writer, so the caller's stream is
     * finished once this returns.
     */
    private static void writeXml(List objs, Writer writer, String nodeName) throws Exception {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(writer);
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, nodeName);
        serializer.attribute(null, "version", "1.0");
        objs2xml(objs, serializer);
        serializer.endTag(null, nodeName);
        serializer.endDocument();
        writer.flush();
        writer.close();
    }

    @SuppressWarnings("unchecked")
    private static void objs2xml(List<Object> objs, XmlSerializer serializer) throws Exception {
        for (int i = 0, size = objs.size(); i < size; i++) {
            Object obj = objs.get(i);
            Log.i(TAG, obj.getClass().getSimpleName());

            serializer.startTag(null, obj.getClass().getSimpleName());
            Field[] fields = obj.getClass().getDeclaredFields();
            Object val;
            Class<?> classType;
            // getDeclaredFields gives private fields but not inherited ones, so fields of
            // superclasses are never written. setAccessible lets the private fields be read.
            for (Field field : fields) {
                field.setAccessible(true);
                classType = field.getType();
                val = field.get(obj);
                // String.valueOf turns a null String into the text "null", which readXml sets back
                // as that four-letter string rather than null.
                if (classType.isPrimitive()) { // 基本类型
                    serializer.startTag(null, field.getName());
                    serializer.text(String.valueOf(val));
                    serializer.endTag(null, field.getName());
                } else if (classType == String.class) {
                    serializer.startTag(null, field.getName());
                    serializer.text(String.valueOf(val));
                    serializer.endTag(null, field.getName());
                } else if (classType.isAssignableFrom(List.class)) {
                    serializer.startTag(null, field.getName());
                    List<Object> list = (List) val;
                    if (list != null) {
                        for (Object o : list) {
                            obj2xml(serializer, o);
                        }
                    }
                    serializer.endTag(null, field.getName());
                } else if (val != null) { // a null field is left out, and reads back as null
                    obj2xml(serializer, val);
                }
            }
            serializer.endTag(null, obj.getClass().getSimpleName());
        }
    }

    private static void obj2xml(XmlSerializer serializer, Object obj) throws Exception {
        Field[] fields = obj.getClass().getDeclaredFields();
        Object val;
        serializer.startTag(null, obj.getClass().getSimpleName());
        for (Field field : fields) {
            field.setAccessible(true);
            val = field.get(obj);
            // Every field of the item becomes an attribute through String.valueOf, so a nested
            // list field is stored as the list's toString text, and setXmlValue has to parse that
            // text back.
            serializer.attribute(null, field.getName(), String.valueOf(val));
        }
        serializer.endTag(null, obj.getClass().getSimpleName());
    }

    /**
     * 解析XML
     */
    public static List<Object> readXml(InputStream inStream) throws Exception {
        // Set on the START_DOCUMENT event, which a fresh pull parser reports first.
        List<Object> objs = null;

        XmlPullParser pullParser = Xml.newPullParser();
        pullParser.setInput(inStream, "UTF-8");
        int event = pullParser.getEventType();

        // Parser state: obj is the top-level object being filled, objects is the list collected
        // for the List field named by objectsTag, subListClazzName is the simple name of that
        // list's item type, and subObj is the item currently open.
        Object obj = null;
        Object subObj = null;
        List<Object> objects = null;
        String subListClazzName = null;
        String objectsTag = null;
        String nodeName;
        Field field;
        Class<?> clazz;

        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    objs = new ArrayList<Object>();
                    break;

                case XmlPullParser.START_TAG:
                    nodeName = pullParser.getName();

                    // The root element is at depth 1, so depth 2 marks a top-level object. Its
                    // element name is a simple class name and must be a BeanFactory key.
                    if (pullParser.getDepth() == 2) { // 初始化对象
                        obj = BeanFactory.getBean(pullParser.getName());
                        Log.i(TAG, "反射实例化  " + obj);
                    } else if (obj != null) {
                        Log.i(TAG, "节点名称: " + nodeName);
                        // objects不为空，而且标记相同，基本数据类型数组，对象数组
                        if (objects != null && nodeName.equalsIgnoreCase(subListClazzName)) {
                            // Inside an open list, a tag equal to the item type's simple name,
                            // ignoring case, starts a new item that is filled from the attributes
                            // obj2xml wrote.
                            Log.i(TAG, "List节点: " + subListClazzName);
                            subObj = BeanFactory.getBean(subListClazzName);

                            for (int i = 0, attrCount = pullParser.getAttributeCount(); i < attrCount; i++) {
                                setXmlValue(subObj, pullParser.getAttributeName(i),
                                        pullParser.getAttributeValue(i));
                            }

                            // The item is added at once. Items are empty elements, so their
                            // END_TAG comes next and only clears subObj.
                            objects.add(subObj);
                        } else {
                            try { // 为基本数据类型，String设置初始值
                                // Otherwise the tag names a field of obj. A tag with no such field
                                // is logged and its start is ignored.
                                field = obj.getClass().getDeclaredField(nodeName);
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                                Log.i(TAG, "读取反射类异常!");
                                break;
                            }

                            clazz = field.getType();

                            if (clazz.isPrimitive()) {
                                // nextText reads the text and leaves the parser on this field's
                                // END_TAG, which the next() call at the bottom moves past. So the
                                // END_TAG branch never sees primitive or String fields.
                                setXmlValue(obj, field, pullParser.nextText());
                            } else if (clazz == String.class) {
                                setXmlValue(obj, field, pullParser.nextText());
                            } else if (clazz.isAssignableFrom(List.class)) {
                                // Opens a list: later START_TAGs matching the item type's name add
                                // to objects, and the END_TAG named objectsTag stores the list in
                                // the field.
                                objectsTag = field.getName();
                                Type type = field.getGenericType();

                                if (type instanceof ParameterizedType) {
                                    Class<?> subclazz = (Class<?>) ((ParameterizedType) type)
                                            .getActualTypeArguments()[0];
                                    subListClazzName = subclazz.getSimpleName();
                                }

                                objects = new ArrayList<Object>();
                            }
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // An END_TAG reports the depth of its START_TAG, so depth 2 closes a top-level
                    // object. The object is then stored and all per-object state is reset.
                    if (pullParser.getDepth() == 2 && obj != null) {
                        objs.add(obj);
                        obj = null;
                        objects = null;
                        objectsTag = null;
                        subObj = null;
                    } else if (obj != null && subObj != null) {
                        // A list item is closing; it was already added on its START_TAG.
                        subObj = null;
                    } else if (obj != null && objectsTag != null && pullParser.getName()
                            .equalsIgnoreCase(objectsTag)) {
                        // The closing tag of the list assigns the collected list even when it
                        // holds no items, so a list written as null or empty comes back as an
                        // empty ArrayList.
                        field = obj.getClass().getDeclaredField(objectsTag);
                        field.setAccessible(true);
                        field.set(obj, objects);
                        objects = null;
                        objectsTag = null;
                    }
                    break;
            }

            event = pullParser.next();
        }

        // This also closes the stream that read4XmlFile opened.
        inStream.close();
        System.out.println("weikes size " + objs.size());
        return objs;
    }

    /**
     * Sets every field whose name equals the attribute name, ignoring case. Types not listed, such
     * as char or byte, are left as they are, and List fields are parsed only when their items are
     * Rect or Matrix.
     */
    private static void setXmlValue(Object obj, String name, String val) throws Exception {
        Field f[] = obj.getClass().getDeclaredFields();

        for (int i = 0; i < f.length; i++) {
            if (f[i].getName().equalsIgnoreCase(name)) {
                f[i].setAccessible(true);
                Class<?> clazz = f[i].getType();

                if (clazz == String.class) {
                    f[i].set(obj, val);
                } else if (clazz == int.class) {
                    f[i].set(obj, Integer.parseInt(val));
                } else if (clazz == float.class) {
                    f[i].set(obj, Float.parseFloat(val));
                } else if (clazz == double.class) {
                    f[i].set(obj, Double.parseDouble(val));
                } else if (clazz == long.class) {
                    f[i].set(obj, Long.parseLong(val));
                } else if (clazz == short.class) {
                    f[i].set(obj, Short.parseShort(val));
                } else if (clazz == boolean.class) {
                    f[i].set(obj, Boolean.parseBoolean(val));
                } else if (clazz.isAssignableFrom(List.class)) {
                    Type type = f[i].getGenericType();

                    if (type instanceof ParameterizedType) {
                        Class<?> subclazz = (Class<?>) ((ParameterizedType) type)
                                .getActualTypeArguments()[0];
                        String[] temps;
                        if (subclazz == Rect.class) {
                            ArrayList<Object> subList = new ArrayList<Object>();
                            // The value is the list's string form inside brackets, as obj2xml writes
                            // it: [Rect(1, 2 - 3, 4), Rect(5, 6 - 7, 8)]. The brackets are stripped
                            // and the rest is split at each ", Rect", with the text "null" standing
                            // for a null entry; an empty list leaves nothing.
                            temps = val.substring(1, val.length() - 1).split(", Rect");

                            for (String s : temps) {

                                Rect rect = null;

                                if (s.length() == 0) {
                                    continue;
                                }
                                if (!"null".equals(s)) {
                                    // Takes up to four integers in order as left, top, right and
                                    // bottom, and any missing numbers stay 0. In "Rect(1, 2 - 3,
                                    // 4)" the separating hyphen has a space after it, so 3 is read
                                    // as positive, while a minus placed directly before digits, as
                                    // in "-5", is read as negative.
                                    Matcher numbers = Pattern.compile("-?\\d+").matcher(s);
                                    int[] v = new int[4];
                                    for (int k = 0; k < 4 && numbers.find(); k++) {
                                        v[k] = Integer.parseInt(numbers.group());
                                    }
                                    rect = new Rect(v[0], v[1], v[2], v[3]);
                                }

                                subList.add(rect);
                            }

                            f[i].set(obj, subList);
                        } else if (subclazz == Matrix.class) {
                            ArrayList<Object> subList = new ArrayList<Object>();
                            // Each chunk after the word Matrix holds one matrix's printed values.
                            // Empty chunks, such as the text before the first Matrix, are skipped.
                            String[] matrixstrs = val.substring(1, val.length() - 1).split(
                                    "Matrix");
                            for (String matrixstr : matrixstrs) {
                                if (matrixstr.length() > 0) {
                                    Matrix matrix = new Matrix();
                                    float[] values = new float[9];
                                    String[] matrixvalue = matrixstr.split("([^[0-9]+E\\-\\.])+");
                                    for (int j = 0; j < matrixvalue.length; j++) {
                                        if (matrixvalue[j].length() > 0) {
                                            // Piece j goes to values[j - 1], which relies on piece
                                            // 0 being the empty text before the first number.
                                            values[j - 1] = Float.valueOf(matrixvalue[j]);
                                        }
                                    }
                                    matrix.setValues(values);
                                    subList.add(matrix);
                                }
                            }

                            f[i].set(obj, subList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Used for child elements whose field is already known. It uses the same conversions as the
     * name-based variant but has no list parsing. An empty element for a numeric field makes the
     * parse throw, which ends readXml.
     */
    private static void setXmlValue(Object obj, Field field, String val) throws Exception {
        field.setAccessible(true);
        Class<?> clazz = field.getType();

        if (clazz == String.class) {
            field.set(obj, val);
        } else if (clazz == int.class) {
            field.set(obj, Integer.parseInt(val));
        } else if (clazz == double.class) {
            field.set(obj, Double.parseDouble(val));
        } else if (clazz == float.class) {
            field.set(obj, Float.parseFloat(val));
        } else if (clazz == short.class) {
            field.set(obj, Short.parseShort(val));
        } else if (clazz == long.class) {
            field.set(obj, Long.parseLong(val));
        } else if (clazz == boolean.class) {
            field.set(obj, Boolean.parseBoolean(val));
        }
    }

    /**
     * Creates the file if needed. FileOutputStream opens it without append, so any earlier content
     * is replaced.
     */
    public static void write2XmlFile(List weikes, String savePath) throws Exception {
        File file = new File(savePath);

        if (!file.exists()) {
            file.createNewFile();
        }

        FileOutputStream fos = new FileOutputStream(file);
        OutputStreamWriter osw = new OutputStreamWriter(fos);
        BufferedWriter bufferedWriter = new BufferedWriter(osw);
        writeXml(weikes, bufferedWriter, "weikes");
    }

    /**
     * Returns null, not an empty list, when no file exists at path. Exceptions from readXml pass
     * to the caller.
     */
    public static List<Object> read4XmlFile(String path) throws Exception {
        List<Object> list = null;
        File file = new File(path);

        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            list = PullParserXml.readXml(fis);
        }

        return list;
    }
}
