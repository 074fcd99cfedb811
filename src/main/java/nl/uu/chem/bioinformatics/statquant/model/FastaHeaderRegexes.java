/*
 * Loads description-to-regex pairs from the classpath resource /fasta_regexes.xml with a Xerces
 * DOM parser and keeps them in one shared instance that is created when first needed. The private
 * constructor does all the parsing, getInstance builds it on the first call and returns the same
 * object afterwards, and getDescriptions and getRegex only read the resulting map. Parse or read
 * errors are logged, and the pairs stored before the failure are kept.
 */
package nl.uu.chem.bioinformatics.statquant.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FastaHeaderRegexes
{

  /**
   * Sorted by description, so getDescriptions returns keys in ascending order; a repeated
   * description keeps the regex of the later type element.
   */
  TreeMap<String, String> regexes = new TreeMap<String, String>();
  private static FastaHeaderRegexes instance = null;

  private FastaHeaderRegexes()
  {
    InputStream xmlstream = null;
    try
    {
      xmlstream = this.getClass().getResourceAsStream("/fasta_regexes.xml");
      DOMParser parser = new DOMParser();
      parser.parse(new InputSource(xmlstream));
      Document doc = parser.getDocument();

      NodeList types = doc.getElementsByTagName("type");
      for (int count = 0; count < types.getLength(); count++)
      {
        String description = null;
        String regex = null;
        //get all the child nodes
        NodeList children = types.item(count).getChildNodes();
        // If a type holds several regex or description children, the last of each wins.
        for (int nodescount = 0; nodescount < children.getLength(); nodescount++)
        {
          if (children.item(nodescount).getNodeName().equals("regex"))
          {
            regex = children.item(nodescount).getFirstChild().getNodeValue();
          }
          if (children.item(nodescount).getNodeName().equals("description"))
          {
            description = children.item(nodescount).getFirstChild().getNodeValue();
          }
        }
        // A type lacking either child is dropped rather than stored half-filled.
        if (description != null && regex != null)
        {
          regexes.put(description, regex);
        }
      }
    }
    catch (SAXException ex)
    {
      Logger.getLogger(FastaHeaderRegexes.class.getName()).log(Level.SEVERE, null, ex);
      System.out.println(ex.toString());
    }
    catch (IOException ex)
    {
      Logger.getLogger(FastaHeaderRegexes.class.getName()).log(Level.SEVERE, null, ex);
    }
    finally
    {
      try
      {
        // Closed in finally so the stream is released whether parsing succeeded or failed.
        if (xmlstream != null)
        {
          xmlstream.close();
        }
      }
      catch (IOException ex)
      {
        Logger.getLogger(FastaHeaderRegexes.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
  }

  public static FastaHeaderRegexes getInstance()
  {
    if (instance == null)
    {
      instance = new FastaHeaderRegexes();
    }
    return instance;
  }

  public String[] getDescriptions()
  {
    // Returns an empty array when nothing was loaded.
    return regexes.keySet().toArray(new String[0]);
  }

  public String getRegex(String description)
  {
    return regexes.get(description);
  }

}
