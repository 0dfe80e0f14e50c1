package app.tao.text;

import java.io.Serializable;

/**
 * Declares no fields, so only the class identity is serialized.
 */
public class PersistableMarker implements Serializable {

}
