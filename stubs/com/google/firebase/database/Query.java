// Stand-in for Firebase Realtime Database: reads the value at a path of the database file.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each listener gets one answer and later changes to the file are never reported, unlike the real
 * database, which calls onDataChange again on every change.
 */
public class Query {

    static final String DATABASE_FILE_PROPERTY = "firebase.database.file";

    private final String path;

    private final List<ValueEventListener> listeners = new ArrayList<>();

    Query(String path) {
        this.path = path;
    }

    // The file is read once, when the answer is delivered on the main looper.
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!listeners.contains(listener)) {
                return;
            }
            String file = System.getProperty(DATABASE_FILE_PROPERTY);
            if (file == null || file.isEmpty()) {
                listener.onCancelled(new DatabaseError("No database file set in " + DATABASE_FILE_PROPERTY));
                return;
            }
            JsonElement root;
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(reader);
            } catch (IOException | RuntimeException e) {
                listener.onCancelled(new DatabaseError("Cannot read " + file + ": " + e));
                return;
            }
            listener.onDataChange(new DataSnapshot(toValue(child(root, path))));
        });
        return listener;
    }

    // A removed listener hears nothing more, not even an answer still on its way.
    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private static JsonElement child(JsonElement node, String path) {
        // Paths are not validated; the real database rejects keys containing '.', '#', '$', '[' or
        // ']'.
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (node != null && node.isJsonObject()) {
                node = node.getAsJsonObject().get(segment);
            } else if (node != null && node.isJsonArray() && segment.matches("\\d+")
                    && Integer.parseInt(segment) < node.getAsJsonArray().size()) {
                node = node.getAsJsonArray().get(Integer.parseInt(segment));
            } else {
                return null;
            }
        }
        return node;
    }

    private static Object toValue(JsonElement node) {
        if (node == null || node.isJsonNull()) {
            return null;
        }
        if (node.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : node.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toValue(entry.getValue()));
            }
            return map;
        }
        if (node.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : node.getAsJsonArray()) {
                list.add(toValue(element));
            }
            return list;
        }
        JsonPrimitive primitive = node.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            if (text.contains(".") || text.contains("e") || text.contains("E")) {
                return primitive.getAsDouble();
            }
            return primitive.getAsLong();
        }
        return primitive.getAsString();
    }
}
