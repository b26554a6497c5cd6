/*
 * serialize writes the object with Java serialization and Base64-encodes the bytes; deserialize
 * reverses both steps and expects a string that serialize produced.
 */
package tw.com.valrolin.cidtpayment.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

/**
 * Turns a Serializable object into a Base64 string, e.g. to keep it in SharedPreferences, and back.
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream flushes its buffered data into bytes, so toByteArray must come after
        // the try block.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static Object deserialize(String str) throws IOException, ClassNotFoundException {
        // Invalid Base64 makes the decoder throw IllegalArgumentException before any object is
        // read.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str)))) {
            return in.readObject();
        }
    }
}
