// Stand-in for the app's server (http://wtf-server.example/WTF/), which can't be had here.
// Node's built-in modules only. It answers the app's four URLs from the data files beside it,
// operators.txt (34 "||" fields a line) and audits.txt (8 fields a line), and appends each answer
// the app sends to a results file. Start: node stubs/server.js [results file] [port]
const http = require('http');
const fs = require('fs');
const path = require('path');

const CHUNK = 3;
const files = ['operators.txt', 'audits.txt'].map((name) => path.join(__dirname, name));
const resultsFile = path.resolve(process.argv[2] || path.join(__dirname, 'results.csv'));
const port = Number(process.argv[3] || 80);
const fields = ['time', 'date', 'searchedcode', 'location', 'result', 'timesrchrslt'];

const rows = (file) => fs.readFileSync(file, 'utf8').split('\n').filter((line) => line.trim());
// The data's timestamp: the newest change of the data files, in seconds.
const dataTimestamp = () => Math.max(...files.map((file) => Math.floor(fs.statSync(file).mtimeMs / 1000)));

function record(answer) {
  const line = fields.map((key) => JSON.stringify(String(answer[key] ?? ''))).join(',');
  fs.appendFileSync(resultsFile, line + '\n');
  console.log('recorded ' + line);
}

const pages = {
  'checkupdate.php': () => ({ timestamp: String(dataTimestamp()) }),
  'operatoraudit.php': (query) => {
    const from = Number(query.get('linenum')) || 0;
    const [operators, audits] = files.map(rows);
    const more = from >= 0 && from < Math.max(operators.length, audits.length);
    const slice = (list) => (more ? list.slice(from, from + CHUNK) : []).map((row) => [row]);
    return {
      line: [[more ? from + CHUNK : -1]],
      operators: slice(operators),
      audits: slice(audits),
      timestamp: [[dataTimestamp()]],
    };
  },
  'createcsv.php': (query) => {
    record(Object.fromEntries(query));
    return { message: 'success' };
  },
  'createcsvoff.php': (query) => {
    JSON.parse(query.get('data')).forEach(record);
    return { timestamp: String(Math.floor(Date.now() / 1000)) };
  },
};

http.createServer((request, response) => {
  const url = new URL(request.url, 'http://localhost');
  const page = pages[url.pathname.replace(/^\/WTF\//, '')];
  console.log(request.method + ' ' + request.url);
  let status = 200;
  let body;
  try {
    body = page ? page(url.searchParams) : { error: 'not found' };
    if (!page) status = 404;
  } catch (error) {
    status = 400;
    body = { error: error.message };
  }
  response.writeHead(status, { 'Content-Type': 'application/json' });
  response.end(JSON.stringify(body));
}).listen(port, '127.0.0.1', () => {
  console.log('server stand-in on 127.0.0.1:' + port + ', recording answers in ' + resultsFile);
});
