package net.cynefen.ares.upgrade;

import androidx.core.content.FileProvider;

// For apk file provider. Simple overwrite FileProvider
public class UpdateApkFileProvider extends FileProvider {
}
