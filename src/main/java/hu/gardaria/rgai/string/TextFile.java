package hu.gardaria.rgai.string;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;

public class TextFile implements Enumeration<String> {

	public enum Type {
		
		LINE, WORD;
		
	}
	
	private Type iterationType = null;
	private BufferedReader br = null;
	private String[] split = null;
	private String tokenSplit = null;
	private int splitIndex = 0;
	private boolean nextLineReaded = false;
	private String element = null, next = null;
	
	public TextFile(String fileName) throws FileNotFoundException, IOException {
	
		this(fileName, "UTF-8", Type.LINE, null);
		
	}
	
	public TextFile(String fileName, String encoding) throws FileNotFoundException, IOException {
		
		this(fileName, encoding, Type.LINE, null);
	
	}
	
	public TextFile(String fileName, Type type) throws FileNotFoundException, IOException {
	
		this(fileName, "UTF-8", type, null);
		
	}
	
	public TextFile(String fileName, Type type, String tokenSplit) throws FileNotFoundException, IOException {
		
		this(fileName, "UTF-8", type, tokenSplit);
		
	}

	public TextFile(String fileName, String encoding, Type iterationType) throws FileNotFoundException, IOException {
		
		this(fileName, encoding, iterationType, null);
		
	}
	
	public TextFile(String fileName, String encoding, Type iterationType, String tokenSplit) throws FileNotFoundException, IOException {
		
		// A null separator falls back to a single space; the separator is a regular expression
		// passed to String.split.
		this.tokenSplit = (tokenSplit == null) ? " " : tokenSplit;
		this.iterationType = iterationType;
		
		br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), encoding));
		
		// The constructor reads ahead one element, so hasMoreElements can answer without doing any
		// I/O.
		nextLine();
		// In WORD mode leading lines that contain no tokens are skipped, as in nextElement.
		while (iterationType == Type.WORD && next != null && (next.isEmpty() || next.split(this.tokenSplit).length <= 0)) {
			nextLine();
		}
		if (iterationType == Type.WORD && next != null) {
			
			// In WORD mode the first line with tokens is split at once and next is set to its
			// first token.
			split = next.split(this.tokenSplit);
			
			if (split.length > splitIndex) {
				next = split[splitIndex++];
			} else {
				next = null;
			}
				
		}
			
	}
	
	public boolean hasNext() {

		return hasMoreElements();
		
	}

	public String next() {

		return nextElement();
		
	}
	
	@Override
	public boolean hasMoreElements() {
		
			return next != null;

	}

	@Override
	public String nextElement() {

		if (next == null) {
			
			return null;
			
		}
		
		// The value to return is saved first, because the read-ahead below overwrites next.
		element = next;
		
		try {
		
			if (iterationType == Type.WORD) {
				
				// A new line is read only after every token of the current one has been handed
				// out.
				if (split.length <= splitIndex) {
					
					String line = null;
					
					// skip lines that contain no tokens
					do {
					
						if ((line = nextLine()) == null) {
							break;
						}
						
						// String.split drops trailing empty strings, so a line made only of
						// separators gives an empty array and the loop moves on to the next line; an empty
						// line gives one empty string and is skipped as well.
						split = line.split(tokenSplit);
						splitIndex = 0;
						
					} while (split.length <= 0 || line.isEmpty());
						
					if (line == null) {
						
						next = null;
						
					} else {
						next = split[splitIndex++];
					}
						
				} else {
					next = split[splitIndex++];
				}
				
			} else {
				nextLine();
			}
		  
		} catch (IOException e) {
			
			// A read failure is printed and ends the iteration.
			e.printStackTrace();
			next = null;
			
		}
		
		return element;
				
	}
	
	private String nextLine() throws IOException {

		// With no reader, next is set to null so the iteration reports its end.
		if (br != null) {
			
			nextLineReaded = true;
			next = br.readLine();
			// At the end of the file the reader is closed and dropped.
			if (next == null) {
				br.close();
				br = null;
			}
			return next;
			
		} else {
			
			next = null;
			return null;
			
		}
		
	}
	
	public static void main(String[] args) {
	
		try {
			
			TextFile tf = new TextFile("test/policeNEtest_er.train_topic_f",
					"ISO-8859-2");
			
			while (tf.hasNext()) {
				
				System.out.println(tf.next().trim());
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
