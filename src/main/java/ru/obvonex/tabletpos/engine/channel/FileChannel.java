/*
 * A channel of type FILE_SYSTEM that adds a path. The constructor with no arguments passes a null
 * id for a channel that is not yet stored. The path stays null until setPath is called.
 */
package ru.obvonex.tabletpos.engine.channel;

/**
 * Канал выгрузки данных в файл.
 */
public class FileChannel extends AbstractChannel {

    private String path;

    public FileChannel() {
        this(null);
    }

    /**
     * Конструктор с идентификатором записи.
     */
    public FileChannel(Long id) {
        super(id);
    }

    public String getPath() {
        return path;
    }
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public ChannelType getType() {
        return ChannelType.FILE_SYSTEM;
    }
}
