/*
 * Serialization proxy for a map: it writes a flags byte of 0, the entry count, then each key and
 * value in entry order. On reading it rebuilds the map through MapBuilders, and readResolve hands
 * back that map instead of this wrapper. The no-argument constructor lets Externalizable create
 * the instance before readExternal fills it.
 */
package unnamed;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

final class SerializableMap implements Externalizable {
    @NonNullable
    public static final Companion COMPANION = new Companion(null);
    private static final long serialVersionUID = 0;
    @NonNullable
    private Map<?, ?> map;

    public SerializableMap(@NonNullable Map<?, ?> map) {
        NullChecks.checkParameterNotNull(map, "map");
        this.map = map;
    }

    /**
     * Called after readExternal, so readers receive the map itself rather than this wrapper.
     */
    private final Object readResolve() {
        return this.map;
    }

    @Override
    public void readExternal(@NonNullable ObjectInput objectInput) throws IOException, ClassNotFoundException {
        NullChecks.checkParameterNotNull(objectInput, "input");
        // Only a flags value of 0 is accepted, which is what writeExternal writes.
        byte readByte = objectInput.readByte();
        if (readByte != 0) {
            throw new InvalidObjectException("Unsupported flags value: " + ((int) readByte));
        }
        int readInt = objectInput.readInt();
        // A negative count is rejected before it reaches createBuilder; a count of 0 gives an
        // empty map.
        if (readInt < 0) {
            throw new InvalidObjectException("Illegal size value: " + readInt + '.');
        }
        Map builder = MapBuilders.createBuilder(readInt);
        for (int i = 0; i < readInt; i++) {
            // Keys and values are read in the order written; a duplicate key keeps the value read
            // last.
            builder.put(objectInput.readObject(), objectInput.readObject());
        }
        this.map = MapBuilders.build(builder);
    }

    @Override
    public void writeExternal(@NonNullable ObjectOutput objectOutput) throws IOException {
        NullChecks.checkParameterNotNull(objectOutput, "output");
        objectOutput.writeByte(0);
        objectOutput.writeInt(this.map.size());
        for (Map.Entry<?, ?> entry : this.map.entrySet()) {
            objectOutput.writeObject(entry.getKey());
            objectOutput.writeObject(entry.getValue());
        }
    }

    public SerializableMap() {
        this(MapBuilders.emptyMap());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }
    }
}
