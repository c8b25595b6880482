/*
 * Reads palettes from a Java-serialized file by replacing class descriptors in the order they
 * arrive. The first becomes PaletteStore and the second PaletteStore.PaletteEntry. At the third,
 * the remaining bytes are parsed by hand into PaletteEntry objects, which are appended to
 * PaletteStore.instance.palettes. The stream is then closed and an ArrayList descriptor is
 * returned.
 */
package app.effects;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

// Maps the stored class descriptors onto the current palette classes; the third
// descriptor's raw data is parsed by hand into palette entries.
public class PaletteFileReader extends ObjectInputStream {
    /**
     * Counts the descriptors read so far; starting at -1 makes the first one index 0.
     */
    public int classIndex = -1;
    public PaletteFileReader(InputStream is) throws IOException {
        super(is);
    }

    @Override
    public ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass osc = super.readClassDescriptor();
        classIndex++;
        if (classIndex == 0)
            osc = ObjectStreamClass.lookup(PaletteStore.class);
        else if (classIndex == 1)
            osc = ObjectStreamClass.lookup(PaletteStore.PaletteEntry.class);
        else if (classIndex == 2) {
            readByte();
            readByte();
            // The palette count is the only header value kept. The reads around it must match the
            // stored layout byte for byte, or every later read is misaligned.
            int paletteNo = readInt();
            readByte();
            readByte();
            readInt();
            readByte();
            readByte();
            readUTF();
            readLong();
            readByte();
            readShort();
            readByte();
            readUTF();
            readByte();
            readUTF();
            readByte();
            readUTF();
            readByte();
            readUTF();
            readByte();
            readUTF();
            readByte();
            readUTF();
            readByte();
            readByte();

            for(int i = 0; i < paletteNo; i++){
                String name;
                // A back-reference tag marks an entry with no stored name, which gets the default
                // "My Palette" name.
                if (readByte() == TC_REFERENCE){
                    // In the serialization format, a back-reference tag is followed by a four-byte
                    // handle, which these reads skip.
                    readByte();
                    readByte();
                    readByte();
                    readByte();
                    name = "My Palette";
                } else
                    name =readUTF();
                // The first entry has 21 bytes to skip before its colours; each later entry has 8.
                int NO_BYTES_TO_READ = (i == 0)?21:8;
                for(int j = 0; j < NO_BYTES_TO_READ; j++)
                    readByte();

                {
                    // A short gives the colour count, followed by one int per colour; a truncated
                    // file makes these reads throw EOFException.
                    int colorNo = readShort();
                    int[] colors = new int[colorNo];
                    for (int j = 0; j < colorNo; j++)
                        colors[j] = readInt();
                    PaletteStore.instance.palettes.add(PaletteStore.instance.new PaletteEntry(name, colors));
                    for (int j = 0; j < 11; j++)
                        readByte();
                }
            }
            close();
            osc = ObjectStreamClass.lookup(ArrayList.class);
        }
        return osc;
    }
}
