/*
 * Keeps string key/value pairs in memory and in a UTF-8 text file of key=value lines under the
 * app's files directory. init must run before load or save can reach the disk; until then load
 * gives an empty map and save only updates memory. Entries keep their insertion order. getValues
 * and save both copy the map, so no caller shares it with this object. IO errors are swallowed,
 * leaving whatever was read or written before the failure.
 */
package jp.dorretia.mediba;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 設定ファイル: key=value の行を、アプリ ID とデバイスモデルから名付けたアプリ専用ファイルに保存する。
 */
public class ConfigFile {
	private final Context context;
	private File file = null;
	private LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public ConfigFile(Context context) {
		this.context = context;
	}

	/** アプリ ID, デバイスモデルからファイル名を決める */
	public void init(String appId, String deviceModel) {
		file = new File(context.getFilesDir(), "dorretia_" + appId + "_" + deviceModel + ".conf");
	}

	/** ファイルロード。ファイルがなければ空 */
	public void load() {
		// Reset first, so a missing file or a failed read never keeps entries from an earlier
		// load.
		values = new LinkedHashMap<String, String>();
		if (file == null || !file.exists()) {
			return;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int eq = line.indexOf('=');
				// eq > 0 drops lines with no '=' and lines that start with '=' (an empty key).
				// Only the first '=' splits the line, so "a=b=c" gives key "a" and value "b=c".
				if (eq > 0) {
					values.put(line.substring(0, eq), line.substring(eq + 1));
				}
			}
		} catch (IOException e) {
		}
	}

	/** ロードされた値のコピー */
	public LinkedHashMap<String, String> getValues() {
		return new LinkedHashMap<String, String>(values);
	}

	/** 値を保存 */
	public void save(LinkedHashMap<String, String> map) {
		// Memory is updated even when the file is not set or the write fails.
		values = new LinkedHashMap<String, String>(map);
		if (file == null) {
			return;
		}
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			for (Map.Entry<String, String> entry : values.entrySet()) {
				// A key containing '=', or a newline in a key or value, is split differently when
				// load reads the file back.
				writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
			}
		} catch (IOException e) {
		}
	}
}
