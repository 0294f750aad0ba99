/*
 * A StateEvent whose value is always a String.
 */
package unnamed;

/** What changed on the photo page, for its host: 3 photo size. */
public class SettingCommand extends StateEvent {
    public SettingCommand(int type, String value) {
        super(type, value);
    }
}
