package editor;

/**
 * What the palette editor holds beyond its palette: whether it has unsaved changes.
 */
public class EditorState {
    /**
     * GradientEditorFragment sets this true on each colour or stop edit.
     */
    public boolean modified;
}
