package seltator.hayr.account;

import androidx.core.content.FileProvider;

/**
 * The application's own {@link FileProvider} subclass.
 */
public class GenericFileProvider extends FileProvider {
}
